package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * One page of news items with its index and size (reply of command 7103).
 * Field tags are assigned in declaration order.
 */
public final class NewsPageReply extends PrileLia {

    public int pageIndex = 0;
    public int pageSize = 0;
    public ArrayList<ItemInfo> items = null;

    static ArrayList<ItemInfo> cache_items;

    static {
        cache_items = new ArrayList<ItemInfo>();
        cache_items.add(new ItemInfo());
    }

    public NewsPageReply() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(pageIndex, 0);
        _os.write(pageSize, 1);
        if (items != null) {
            _os.write(items, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        pageIndex = _is.read(pageIndex, 0, false);
        pageSize = _is.read(pageSize, 1, false);
        items = (ArrayList<ItemInfo>) _is.read(cache_items, 2, false);
    }
}
