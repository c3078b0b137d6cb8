/*
 * Serializes an optional list of Integer ids at tag 0 and a long timestamp at tag 1. The list is
 * omitted when null, and both tags are read as optional, so input with neither tag still decodes.
 */
package app.jce.structs;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class IntListRecord extends PrileLia {
    public ArrayList<Integer> ids = null;
    public long timestamp = 0;

    public IntListRecord() {
    }

    @Override
    public void writeTo(JceOutputStream jceOutputStream) {
        if (this.ids != null) {
            jceOutputStream.write(this.ids, 0);
        }
        jceOutputStream.write(this.timestamp, 1);
    }

    static ArrayList<Integer> cache_ids;
    static {
        // The single Integer in this list is a template for the element type of the tag 0 list.
        cache_ids = new ArrayList<>();
        Integer defaultId = 0;
        cache_ids.add(defaultId);
    }

    @Override
    public void readFrom(JceInputStream jceInputStream) {
        this.ids = (ArrayList<Integer>) jceInputStream.read(cache_ids, 0, false);
        this.timestamp = jceInputStream.read(this.timestamp, 1, false);
    }
}
