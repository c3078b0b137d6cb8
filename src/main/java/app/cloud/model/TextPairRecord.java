/*
 * Serializes a title at tag 0, written unconditionally and required on read, and a body at tag 1
 * that is written only when non-null and read as optional.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TextPairRecord extends PrileLia {
    public String title = "";
    public String body = "";

    public TextPairRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        jceOutputStream.write(this.title, 0);
        if (this.body != null) {
            jceOutputStream.write(this.body, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.title = jceInputStream.readString(0, true);
        // Input without tag 1 still decodes.
        this.body = jceInputStream.readString(1, false);
    }
}
