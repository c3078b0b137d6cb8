/*
 * JCE struct of eight tagged fields, 0 to 7, all read as optional.
 */
package net.renmelor.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class PackedRecord extends PrileLia {
    public int code = 0;
    public int type = 0;
    public int level = 0;
    public long timestamp = 0L;
    public String text = "";
    public byte[] payload = null;
    public boolean flag = false;
    public short shortValue = 0;

    public PackedRecord() {
    }

    @Override
    public void writeTo(JceOutputStream out) {
        out.write(this.code, 0);
        out.write(this.type, 1);
        out.write(this.level, 2);
        out.write(this.timestamp, 3);
        // Null text and null payload are left out of the stream, while every other field is always
        // written.
        if (this.text != null) {
            out.write(this.text, 4);
        }
        if (this.payload != null) {
            out.write(this.payload, 5);
        }
        out.write(this.flag, 6);
        out.write(this.shortValue, 7);
    }

    @Override
    public void readFrom(JceInputStream in) {
        this.code = in.read(this.code, 0, false);
        this.type = in.read(this.type, 1, false);
        this.level = in.read(this.level, 2, false);
        this.timestamp = in.read(this.timestamp, 3, false);
        this.text = in.readString(4, false);
        // defaultBytes is a one-byte template handed to the reader for tag 5. It is created on the
        // first read and shared by every instance.
        if (defaultBytes == null) {
            defaultBytes = new byte[1];
            defaultBytes[0] = 0;
        }
        this.payload = in.read(defaultBytes, 5, false);
        this.flag = in.read(this.flag, 6, false);
        this.shortValue = in.read(this.shortValue, 7, false);
    }

    static byte[] defaultBytes;
}
