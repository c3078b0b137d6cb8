/*
 * Serializes one int under tag 0. It is written on every call but read as optional, so if tag 0 is
 * absent readFrom leaves code at its current value.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class IntRecord extends PrileLia {
    static int cache_code;
    public int code = 0;

    public IntRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.code, 0);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.code = jceInputStream.read(this.code, 0, false);
    }
}
