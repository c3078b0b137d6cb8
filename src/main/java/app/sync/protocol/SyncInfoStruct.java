/*
 * JCE envelope that pairs a required user id with optional nested parts under tags 0 to 4: a
 * FlaggedIntStruct, two StringPairStructs and a list of MessageStruct. Writing always emits userId
 * and skips any nested part that is null. Reading requires only tag 0.
 */
package app.sync.protocol;

import app.jce.FlaggedIntStruct;
import app.jce.StringPairStruct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class SyncInfoStruct extends PrileLia {

    public String userId;

    public FlaggedIntStruct baseInfo;

    public StringPairStruct leftConfig;

    public StringPairStruct rightConfig;

    public ArrayList<MessageStruct> entries;

    public SyncInfoStruct() {
        // userId starts as an empty string, and writeTo writes tag 0 without a null check.
        userId = "";
        baseInfo = null;
        leftConfig = null;
        rightConfig = null;
        entries = null;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(userId, 0);
        if (null != baseInfo) {
            jceOutputStream.write(baseInfo, 1);
        }
        if (null != leftConfig) {
            jceOutputStream.write(leftConfig, 2);
        }
        if (null != rightConfig) {
            jceOutputStream.write(rightConfig, 3);
        }
        if (null != entries) {
            jceOutputStream.write(entries, 4);
        }
    }

    /**
     * Static prototypes shared by all instances; they tell the stream which struct types to decode
     * for tags 1 to 3.
     */
    static FlaggedIntStruct cache_baseInfo;

    static StringPairStruct cache_leftConfig;

    static StringPairStruct cache_rightConfig;

    static {
        cache_baseInfo = new FlaggedIntStruct();
        cache_leftConfig = new StringPairStruct();
        cache_rightConfig = new StringPairStruct();
    }

    static ArrayList<MessageStruct> cache_entries;

    static {
        // One default MessageStruct marks the list element type for tag 4.
        cache_entries = new ArrayList<>();
        MessageStruct defaultBox = new MessageStruct();
        cache_entries.add(defaultBox);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        userId = jceInputStream.readString(0, true);

        baseInfo = (FlaggedIntStruct) jceInputStream.read(cache_baseInfo, 1, false);

        leftConfig = (StringPairStruct) jceInputStream.read(cache_leftConfig, 2, false);
        rightConfig = (StringPairStruct) jceInputStream.read(cache_rightConfig, 3, false);

        entries = (ArrayList<MessageStruct>) jceInputStream.read(cache_entries, 4, false);
    }
}
