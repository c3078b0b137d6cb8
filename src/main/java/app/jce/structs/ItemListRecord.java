/*
 * Wraps a list of ItemEntry under tag 0, written only when the list is non-null and read as
 * optional.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ItemListRecord extends PrileLia {
    public ArrayList<ItemEntry> entries = null;

    public ItemListRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.entries != null) {
            jceOutputStream.write(this.entries, 0);
        }
    }

    static ArrayList<ItemEntry> cache_entries;
    static {
        // One ItemEntry is added purely as the element-type template the reader needs to decode
        // the tag 0 list.
        cache_entries = new ArrayList<>();
        ItemEntry itemEntry = new ItemEntry();
        cache_entries.add(itemEntry);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.entries = (ArrayList<ItemEntry>) jceInputStream.read(cache_entries, 0, false);
    }
}
