/*
 * JCE list wrapper: a list of BlobStruct under tag 0, required on read, and an optional count
 * under tag 1.
 */
package app.sync.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ItemListStruct extends PrileLia {

    public ArrayList<BlobStruct> items;

    public int count;

    public ItemListStruct() {
        items = null;
        count = 0;
    }

    @Override
    public void writeTo(JceOutputStream oos) {
        oos.write(items, 0);
        oos.write(count, 1);
    }

    /**
     * Holds one default BlobStruct so the input stream knows the element type when decoding tag 0.
     */
    static ArrayList<BlobStruct> cache_items;

    static {
        cache_items = new ArrayList<>();
        BlobStruct blobStruct = new BlobStruct();
        cache_items.add(blobStruct);
    }

    static int cache_count = 0;

    @Override
    public void readFrom(JceInputStream ois) {
        items = (ArrayList<BlobStruct>) ois.read(cache_items, 0, true);

        // A missing tag 1 leaves count at its current value.
        count = ois.read(count, 1, false);
    }

}
