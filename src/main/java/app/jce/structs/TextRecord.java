/*
 * Serializes one string at tag 0, skipped on write when null and read as optional, so input
 * without tag 0 still decodes.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TextRecord extends PrileLia {
    public String text = "";

    public TextRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.text != null) {
            jceOutputStream.write(this.text, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.text = jceInputStream.readString(0, false);
    }
}
