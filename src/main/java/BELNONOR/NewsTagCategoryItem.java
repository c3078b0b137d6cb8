package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class NewsTagCategoryItem extends PrileLia {

    public String name = "";
    public ArrayList<NewsTagEntryItem> entries = null;

    public NewsTagCategoryItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        if (entries != null) {
            _os.write(entries, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        name = _is.readString(0, false);
        entries = (ArrayList<NewsTagEntryItem>) _is.read(cache_entries, 1, false);
    }

    static ArrayList<NewsTagEntryItem> cache_entries;

    static {
        cache_entries = new ArrayList<NewsTagEntryItem>();
        cache_entries.add(new NewsTagEntryItem());
    }
}
