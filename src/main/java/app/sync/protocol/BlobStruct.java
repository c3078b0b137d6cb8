/*
 * JCE-serialised record of a code, a byte payload and four integers, written and read under tags 0
 * through 5 in field order. On reading, tags 0 to 2 are required, while tags 3 to 5 are optional
 * and keep the current field value when absent.
 */
package app.sync.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class BlobStruct extends PrileLia {
    public int code;

    public byte[] payload;

    public int offset;

    public int length;

    public int flags;

    public int version;

    public BlobStruct() {
        code = 0;
        payload = null;
        offset = 0;
        length = 0;
        flags = 0;
        version = 0;
    }

    @Override
    public void writeTo(JceOutputStream oos) {
        oos.write(code, 0);
        oos.write(payload, 1);
        oos.write(offset, 2);
        oos.write(length, 3);
        oos.write(flags, 4);
        oos.write(version, 5);
    }

    /**
     * One-byte prototype that tells the input stream to decode tag 1 as a byte array.
     */
    static byte[] cache_payload;

    static {
        cache_payload = new byte[1];
        cache_payload[0] = 0;
    }

    static int cache_flags = 0;

    @Override
    public void readFrom(JceInputStream ois) {

        code = ois.read(code, 0, true);
        payload = ois.read(cache_payload, 1, true);
        offset = ois.read(offset, 2, true);
        length = ois.read(length, 3, false);
        flags = ois.read(flags, 4, false);
        version = ois.read(version, 5, false);
    }

}
