/*
 * Encodes and decodes three strings, key, value and tag, over a JCE stream at tags 0 to 2, reading
 * each as optional.
 */
package app.jce2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TripleStringStruct extends PrileLia {
    public String key = "";

    public String value = "";

    public String tag = "";

    public TripleStringStruct() {
    }

    public void writeTo(JceOutputStream jce) {
        // Each null field is left out of the output instead of being written.
        if (this.key != null) {
            jce.write(this.key, 0);
        }
        if (this.value != null) {
            jce.write(this.value, 1);
        }
        if (this.tag != null) {
            jce.write(this.tag, 2);
        }
    }

    public void readFrom(JceInputStream jce) {
        this.key = jce.readString(0, false);
        this.value = jce.readString(1, false);
        this.tag = jce.readString(2, false);
    }
}
