package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class NewsTagReply extends PrileLia {

    public int retCode = 0;
    public ArrayList<String> names = null;
    public ArrayList<NewsTagCategoryItem> categories = null;

    public NewsTagReply() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (names != null) {
            _os.write(names, 1);
        }
        if (categories != null) {
            _os.write(categories, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        names = (ArrayList<String>) _is.read(cache_names, 1, false);
        categories = (ArrayList<NewsTagCategoryItem>) _is.read(cache_categories, 2, false);
    }

    static ArrayList<String> cache_names;
    static ArrayList<NewsTagCategoryItem> cache_categories;

    static {
        cache_names = new ArrayList<String>();
        cache_names.add("");
        cache_categories = new ArrayList<NewsTagCategoryItem>();
        cache_categories.add(new NewsTagCategoryItem());
    }
}
