package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The two news items of a two-card group.
 * Field tags are assigned in declaration order.
 */
public final class TwoCardReply extends PrileLia {

    public ArrayList<ItemInfo> items = null;

    static ArrayList<ItemInfo> cache_items;

    static {
        cache_items = new ArrayList<ItemInfo>();
        cache_items.add(new ItemInfo());
    }

    public TwoCardReply() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (items != null) {
            _os.write(items, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        items = (ArrayList<ItemInfo>) _is.read(cache_items, 0, false);
    }
}
