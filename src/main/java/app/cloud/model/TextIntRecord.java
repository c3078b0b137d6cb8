/*
 * Serializes two required strings at tags 0 and 1, a required int at tag 2 and an optional note at
 * tag 3. Only the note is guarded against null on write and read as optional.
 */
package app.cloud.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TextIntRecord extends PrileLia {
    static int cache_count;
    public String first = "";
    public String second = "";
    public int count = 0;
    public String note = "";

    public TextIntRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        // first and second are written without a null check, unlike note.
        jceOutputStream.write(this.first, 0);
        jceOutputStream.write(this.second, 1);
        jceOutputStream.write(this.count, 2);
        if (this.note != null) {
            jceOutputStream.write(this.note, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.first = jceInputStream.readString(0, true);
        this.second = jceInputStream.readString(1, true);
        this.count = jceInputStream.read(this.count, 2, true);
        this.note = jceInputStream.readString(3, false);
    }
}
