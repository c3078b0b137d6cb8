/*
 * Serializes two ints and a long under tags 0, 1 and 2, each written unconditionally and each
 * required when read, in the same tag order both ways.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class IntIntLongRecord extends PrileLia {
    static int cache_startX;
    static int cache_startY;
    public int startX = 0;
    public int startY = 0;
    public long timestamp = 0;

    public IntIntLongRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.startX, 0);
        jceOutputStream.write(this.startY, 1);
        jceOutputStream.write(this.timestamp, 2);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // The current field value is passed as the read default, but with required set a missing
        // tag is an error rather than leaving the field unchanged.
        this.startX = jceInputStream.read(this.startX, 0, true);
        this.startY = jceInputStream.read(this.startY, 1, true);
        this.timestamp = jceInputStream.read(this.timestamp, 2, true);
    }
}
