/*
 * Serializes a key and a value string at tags 0 and 1 plus an int count at tag 2. The strings are
 * written only when non-null and count on every call, yet all three are read as optional. An
 * absent tag 2 leaves count at its current value.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class NamedCount extends PrileLia {
    static int cache_count;
    public String key = "";
    public String value = "";
    public int count = 0;

    public NamedCount() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.key != null) {
            jceOutputStream.write(this.key, 0);
        }
        if (this.value != null) {
            jceOutputStream.write(this.value, 1);
        }
        jceOutputStream.write(this.count, 2);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.key = jceInputStream.readString(0, false);
        this.value = jceInputStream.readString(1, false);
        this.count = jceInputStream.read(this.count, 2, false);
    }
}
