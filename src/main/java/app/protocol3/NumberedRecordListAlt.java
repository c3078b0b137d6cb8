/*
 * Writes an int kind at tag 0, a list of TagListRecordAlt items at tag 1 and a string note at tag
 * 2. Each is required on read, so a stream missing any of them fails to decode.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class NumberedRecordListAlt extends PrileLia {
    static int counter;
    static ArrayList<TagListRecordAlt> cache_items = new ArrayList<>();
    public int kind = 0;
    public ArrayList<TagListRecordAlt> items = null;
    public String note = "";


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.kind, 0);
        jceos.write(this.items, 1);
        jceos.write(this.note, 2);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.kind = jceis.read(this.kind, 0, true);
        this.items = (ArrayList<TagListRecordAlt>) jceis.read((Object) cache_items, 1, true);
        this.note = jceis.readString(2, true);
    }


    static {
        // One prototype element is enough for the list read to know that each item is a
        // TagListRecordAlt. It must be present before readFrom runs, and the static initializer
        // ensures this.
        TagListRecordAlt tagListRecordAlt = new TagListRecordAlt();
        cache_items.add(tagListRecordAlt);
    }

}
