package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class TalleMexResponse extends PrileLia {

    public int resultCode = 0;
    public String message = "";
    public ArrayList<FeedItem> items = null;

    public TalleMexResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        if (message != null) {
            _os.write(message, 1);
        }
        if (items != null) {
            _os.write(items, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        message = _is.readString(1, false);
        items = (ArrayList<FeedItem>) _is.read(cache_items, 2, false);
    }

    static ArrayList<FeedItem> cache_items;

    static {
        cache_items = new ArrayList<FeedItem>();
        cache_items.add(new FeedItem());
    }
}
