/*
 * Encodes and decodes a record of one long id and two strings over a JCE stream, at tags 0, 1 and
 * 2, reading each field as optional.
 */
package app.jce2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ItemStruct extends PrileLia {
    public long id = 0L;

    public String label = "";

    public String detail = "";

    public ItemStruct() {}

    public void writeTo(JceOutputStream jce) {
        jce.write(this.id, 0);
        // Null strings are skipped, so their tag is simply absent from the output.
        if (this.label != null) {
            jce.write(this.label, 1);
        }
        if (this.detail != null) {
            jce.write(this.detail, 2);
        }
    }

    public void readFrom(JceInputStream jce) {
        this.id = jce.read(this.id, 0, false);
        this.label = jce.readString(1, false);
        this.detail = jce.readString(2, false);
    }
}
