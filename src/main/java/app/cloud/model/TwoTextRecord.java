/*
 * Serializes two strings at tags 0 and 1, both written with no null check and both required when
 * read, so neither may be missing from the input.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TwoTextRecord extends PrileLia {
    public String first = "";
    public String second = "";

    public TwoTextRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.first, 0);
        jceOutputStream.write(this.second, 1);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.first = jceInputStream.readString(0, true);
        this.second = jceInputStream.readString(1, true);
    }
}
