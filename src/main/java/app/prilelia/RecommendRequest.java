package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * A request for app recommendations, one item per recommend resource.
 * Field tags are assigned in declaration order.
 */
public final class RecommendRequest extends PrileLia {

    public ArrayList<RecommendRequestItem> items = null;

    public RecommendRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (items != null) {
            _os.write(items, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        items = (ArrayList<RecommendRequestItem>) _is.read(cache_items, 0, false);
    }

    static ArrayList<RecommendRequestItem> cache_items;

    static {
        cache_items = new ArrayList<RecommendRequestItem>();
        cache_items.add(new RecommendRequestItem());
    }
}
