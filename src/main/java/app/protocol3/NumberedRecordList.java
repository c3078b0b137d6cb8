/*
 * Encodes a kind code (tag 0), a list of TextRecord items (tag 1) and a note (tag 2). All three
 * are required when reading back, so a stream missing any of them fails to decode.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class NumberedRecordList extends PrileLia {
    static int counter;
    static ArrayList<TextRecord> cache_items = new ArrayList<>();
    public int kind = 0;
    public ArrayList<TextRecord> items = null;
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
        // cache_items is static and only guides element typing. The static block seeds it with one
        // TextRecord so this read knows what each item is.
        this.items = (ArrayList<TextRecord>) jceis.read((Object) cache_items, 1, true);
        this.note = jceis.readString(2, true);
    }


    static {
        TextRecord textRecord = new TextRecord();
        cache_items.add(textRecord);
    }

}
