package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Upload of the approve scores of read news (command 7115).
 * Field tags are assigned in declaration order.
 */
public final class NewsApproveRequest extends PrileLia {

    public ArrayList<NewsApproveEntry> items = null;

    static ArrayList<NewsApproveEntry> cache_items;

    static {
        cache_items = new ArrayList<NewsApproveEntry>();
        cache_items.add(new NewsApproveEntry());
    }

    public NewsApproveRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (items != null) {
            _os.write(items, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        items = (ArrayList<NewsApproveEntry>) _is.read(cache_items, 0, false);
    }
}
