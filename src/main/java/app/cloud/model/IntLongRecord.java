/*
 * Serializes an int code at tag 0 and a long stamp at tag 1, both written unconditionally and both
 * required on read.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class IntLongRecord extends PrileLia {
    static int cache_code;
    public int code = 0;
    public long stamp = 0;

    public IntLongRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.code, 0);
        jceOutputStream.write(this.stamp, 1);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Reads stay in ascending tag order to match writeTo.
        this.code = jceInputStream.read(this.code, 0, true);
        this.stamp = jceInputStream.read(this.stamp, 1, true);
    }
}
