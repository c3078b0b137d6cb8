/*
 * A JCE packet of eleven tagged fields, tags 0 to 10, in which version and type are required and
 * the rest are optional. Tag 10 nests a PushExtraInfo. readFrom and writeTo must keep each field
 * on the same tag, and newInit supplies a fresh instance for the stream to fill.
 */
package push.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class PushPacket extends PrileLia {

    /**
     * A static template handed to the stream when reading tag 10, telling it which structure type
     * to decode.
     */
    static PushExtraInfo extraPrototype = new PushExtraInfo();

    /**
     * Defaults to 2; always written at tag 0 and required on read.
     */
    public int version = 2;
    public int type = 0;
    public String appId = "";
    public String appName = "";
    public String appKey = "";
    public int errorCode = 0;
    public int retryCount = 0;
    public long timestamp = 0L;
    public int priority = 0;
    public String extraData = "";
    public PushExtraInfo extraInfo = null;

    @Override
    public void readFrom(JceInputStream paramJceInputStream) {
        // Only tags 0 and 1 are read as required; the rest may be absent.
        this.version = paramJceInputStream.read(this.version, 0, true);
        this.type = paramJceInputStream.read(this.type, 1, true);
        this.appId = paramJceInputStream.readString(2, false);
        this.appName = paramJceInputStream.readString(3, false);
        this.appKey = paramJceInputStream.readString(4, false);
        this.errorCode = paramJceInputStream.read(this.errorCode, 5, false);
        this.retryCount = paramJceInputStream.read(this.retryCount, 6, false);
        this.timestamp = paramJceInputStream.read(this.timestamp, 7, false);
        this.priority = paramJceInputStream.read(this.priority, 8, false);
        this.extraData = paramJceInputStream.readString(9, false);
        this.extraInfo = (PushExtraInfo) paramJceInputStream.read(extraPrototype, 10, false);
    }

    @Override
    public PrileLia newInit() {
        return new PushPacket();
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream) {
        // Version and type are written unconditionally, matching their required reads.
        paramJceOutputStream.write(this.version, 0);
        paramJceOutputStream.write(this.type, 1);
        if (this.appId != null) {
            paramJceOutputStream.write(this.appId, 2);
        }
        if (this.appName != null) {
            paramJceOutputStream.write(this.appName, 3);
        }
        if (this.appKey != null) {
            paramJceOutputStream.write(this.appKey, 4);
        }
        // Numeric fields equal to 0 are skipped, so errorCode 0 writes no tag 5. Strings are
        // skipped only when null, so an empty appId still writes tag 2.
        if (this.errorCode != 0) {
            paramJceOutputStream.write(this.errorCode, 5);
        }
        if (this.retryCount != 0) {
            paramJceOutputStream.write(this.retryCount, 6);
        }
        if (this.timestamp != 0) {
            paramJceOutputStream.write(this.timestamp, 7);
        }
        if (this.priority != 0) {
            paramJceOutputStream.write(this.priority, 8);
        }
        if (this.extraData != null) {
            paramJceOutputStream.write(this.extraData, 9);
        }
        // The nested info is written at tag 10 only when set.
        if (this.extraInfo != null) {
            paramJceOutputStream.write(this.extraInfo, 10);
        }
    }
}
