/*
 * Top-level JCE struct that combines scalar fields at tags 0 to 4 with eight nested structs at
 * tags 5 to 11 and 99. writeTo always emits active and visible, emits timestamp and ratio only
 * when they are non-zero, and skips null strings and structs. readFrom reads the same tags, and
 * only tag 0 is marked required. The static prototypes tell is.read which type each nested tag
 * holds.
 */
package app.jce4;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class RootStruct extends PrileLia {
    public boolean active = false;
    public long timestamp = 0;
    public double ratio = 0.0;
    public String label = "";
    /**
     * visible defaults to true, unlike the other fields, and is always written.
     */
    public boolean visible = true;
    public NameInfo nameInfo = null;
    public VersionKey versionInfo = null;
    public PairInfo pairInfo = null;
    public TokenInfo tokenInfo = null;
    public ExtraInfo extraInfo = null;
    public QuadKey quadKey = null;
    public DataInfo dataInfo = null;
    public MessageInfo messageInfo = null;

    /**
     * These prototypes are shared by all instances. readFrom casts whatever is.read returns to the
     * field's type, so each prototype's type must match the field at its tag.
     */
    static NameInfo nameProto = new NameInfo();
    static VersionKey versionProto = new VersionKey();
    static PairInfo pairProto = new PairInfo();
    static TokenInfo tokenProto = new TokenInfo();
    static ExtraInfo extraProto = new ExtraInfo();
    static QuadKey quadProto = new QuadKey();
    static DataInfo dataProto = new DataInfo();
    static MessageInfo messageProto = new MessageInfo();

    public RootStruct() {
    }

    @Override
    public PrileLia newInit() {
        return new RootStruct();
    }

    @Override
    public void writeTo(JceOutputStream os) {
        // active is written unconditionally, so every written struct carries tag 0, which readFrom
        // requires.
        os.write(active, 0);
        if (timestamp != 0) {
            os.write(timestamp, 1);
        }
        if (ratio != 0.0) {
            os.write(ratio, 2);
        }
        if (label != null) {
            os.write(label, 3);
        }
        os.write(visible, 4);
        if (nameInfo != null) {
            os.write(nameInfo, 5);
        }
        if (versionInfo != null) {
            os.write(versionInfo, 6);
        }
        if (pairInfo != null) {
            os.write(pairInfo, 7);
        }
        if (tokenInfo != null) {
            os.write(tokenInfo, 8);
        }
        if (extraInfo != null) {
            os.write(extraInfo, 9);
        }
        if (quadKey != null) {
            os.write(quadKey, 10);
        }
        if (dataInfo != null) {
            os.write(dataInfo, 11);
        }
        if (messageInfo != null) {
            // MessageInfo sits at tag 99, so tags 12 to 98 are unused by this struct.
            os.write(messageInfo, 99);
        }
    }

    @Override
    public void readFrom(JceInputStream is) {
        // This is the only read that passes true, which makes tag 0 required; every later tag is
        // read as optional.
        active = is.read(active, 0, true);
        timestamp = is.read(timestamp, 1, false);
        ratio = is.read(ratio, 2, false);
        label = is.readString(3, false);
        visible = is.read(visible, 4, false);
        nameInfo = (NameInfo) is.read(nameProto, 5, false);
        versionInfo = (VersionKey) is.read(versionProto, 6, false);
        pairInfo = (PairInfo) is.read(pairProto, 7, false);
        tokenInfo = (TokenInfo) is.read(tokenProto, 8, false);
        extraInfo = (ExtraInfo) is.read(extraProto, 9, false);
        quadKey = (QuadKey) is.read(quadProto, 10, false);
        dataInfo = (DataInfo) is.read(dataProto, 11, false);
        messageInfo = (MessageInfo) is.read(messageProto, 99, false);
    }
}
