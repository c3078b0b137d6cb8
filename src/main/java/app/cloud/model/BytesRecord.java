/*
 * Serializes a named byte payload: name as a required string at tag 0 and data as a required byte
 * array at tag 1, read back in the same tag order.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class BytesRecord extends PrileLia {
    public String name = "";
    public byte[] data = null;

    public BytesRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.name, 0);
        jceOutputStream.write(this.data, 1);
    }

    static byte[] cache_data;
    static {
        // The one-byte array is only the type template for reading tag 1; readFrom stores whatever
        // array the stream returns.
        cache_data = new byte[1];
        byte firstByte = 0;
        cache_data[0] = firstByte;
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.name = jceInputStream.readString(0, true);
        this.data = jceInputStream.read(cache_data, 1, true);
    }
}
