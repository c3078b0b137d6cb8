/*
 * Serializes three strings under tags 0, 1 and 2, each optional: a null field is left out on write
 * and a missing tag is tolerated on read. An instance with all three fields null therefore writes
 * no tags at all.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ThreeTextRecord extends PrileLia {
    public String first = "";
    public String second = "";
    public String third = "";

    public ThreeTextRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.first != null) {
            jceOutputStream.write(this.first, 0);
        }
        if (this.second != null) {
            jceOutputStream.write(this.second, 1);
        }
        if (this.third != null) {
            jceOutputStream.write(this.third, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        // Reads keep the ascending tag order used by writeTo.
        this.first = jceInputStream.readString(0, false);
        this.second = jceInputStream.readString(1, false);
        this.third = jceInputStream.readString(2, false);
    }
}
