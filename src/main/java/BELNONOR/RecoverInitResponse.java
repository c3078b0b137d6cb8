package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Answer of the recover-init request: the result (0 success, -1 server error, -2 login key
 * expired), the recommend list, the featured (first page) list, the second-page list, the version
 * of these lists and the ids of the recommend categories.
 * Field tags are assigned in declaration order.
 */
public final class RecoverInitResponse extends PrileLia {

    public int result = 0;
    public ArrayList<FeedItem> recommendItems = null;
    public ArrayList<FeedItem> featuredItems = null;
    public ArrayList<FeedItem> topItems = null;
    public int seq = 0;
    public ArrayList<String> tagNames = null;

    public RecoverInitResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (recommendItems != null) {
            _os.write(recommendItems, 1);
        }
        if (featuredItems != null) {
            _os.write(featuredItems, 2);
        }
        if (topItems != null) {
            _os.write(topItems, 3);
        }
        _os.write(seq, 4);
        if (tagNames != null) {
            _os.write(tagNames, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        recommendItems = (ArrayList<FeedItem>) _is.read(cache_recommendItems, 1, false);
        featuredItems = (ArrayList<FeedItem>) _is.read(cache_recommendItems, 2, false);
        topItems = (ArrayList<FeedItem>) _is.read(cache_recommendItems, 3, false);
        seq = _is.read(seq, 4, false);
        tagNames = (ArrayList<String>) _is.read(cache_tagNames, 5, false);
    }

    static ArrayList<FeedItem> cache_recommendItems;
    static ArrayList<String> cache_tagNames;

    static {
        cache_recommendItems = new ArrayList<FeedItem>();
        cache_recommendItems.add(new FeedItem());
        cache_tagNames = new ArrayList<String>();
        cache_tagNames.add("");
    }
}
