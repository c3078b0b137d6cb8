/*
 * JCE struct of eleven tagged fields, tags 0 through 10 in declaration order, mixing byte arrays,
 * a string, a flag and numbers. On writing, text, iv and extraData are skipped when null, while
 * key is always written. On reading, version, key and seq are required and everything else is
 * optional.
 */
package app.sync.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class MessageStruct extends PrileLia {
    public int version;

    public byte[] key;

    public int seq;

    public String text;

    public boolean enabled;

    public byte[] iv;

    public byte[] extraData;

    public int priority;

    public int retry;

    public long timestamp;

    public int flags;

    /**
     * These defaults serve as fallbacks: optional numeric tags missing from the input keep
     * whatever value the field already holds.
     */
    public MessageStruct() {
        version = 0;
        key = null;
        seq = 0;
        text = "";
        enabled = false;
        iv = null;
        extraData = null;
        priority = 0;
        retry = 0;
        timestamp = 0;
        flags = 0;
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(version, 0);
        jceOutputStream.write(key, 1);
        jceOutputStream.write(seq, 2);
        // A null text omits tag 3 entirely, which the reader accepts because tag 3 is optional.
        if (null != text) {
            jceOutputStream.write(text, 3);
        }
        jceOutputStream.write(enabled, 4);
        if (null != iv) {
            jceOutputStream.write(iv, 5);
        }
        if (null != extraData) {
            jceOutputStream.write(extraData, 6);
        }
        jceOutputStream.write(priority, 7);
        jceOutputStream.write(retry, 8);
        jceOutputStream.write(timestamp, 9);
        jceOutputStream.write(flags, 10);
    }

    /**
     * cache_key, cache_iv and cache_extraData are one-byte prototypes that fix the decoded type of
     * tags 1, 5 and 6.
     */
    static byte[] cache_key;

    static {
        cache_key = new byte[1];
        cache_key[0] = 0;
    }

    static byte[] cache_iv;

    static {
        cache_iv = new byte[1];
        cache_iv[0] = 0;
    }

    static byte[] cache_extraData;

    static {
        cache_extraData = new byte[1];
        cache_extraData[0] = 0;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        version = jceInputStream.read(version, 0, true);

        key = jceInputStream.read(cache_key, 1, true);
        seq = jceInputStream.read(seq, 2, true);
        // text is read without a fallback argument, unlike the numeric fields.
        text = jceInputStream.readString(3, false);
        enabled = jceInputStream.read(enabled, 4, false);
        iv = jceInputStream.read(cache_iv, 5, false);
        extraData = jceInputStream.read(cache_extraData, 6, false);
        priority = jceInputStream.read(priority, 7, false);
        retry = jceInputStream.read(retry, 8, false);
        timestamp = jceInputStream.read(timestamp, 9, false);
        flags = jceInputStream.read(flags, 10, false);
    }

}
