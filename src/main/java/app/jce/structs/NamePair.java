/*
 * Serializes a key and a value string at tags 0 and 1, both optional: a null field is skipped on
 * write and an absent tag is tolerated on read.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class NamePair extends PrileLia {
    public String key = "";
    public String value = "";

    public NamePair() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.key != null) {
            jceOutputStream.write(this.key, 0);
        }
        if (this.value != null) {
            jceOutputStream.write(this.value, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.key = jceInputStream.readString(0, false);
        this.value = jceInputStream.readString(1, false);
    }
}
