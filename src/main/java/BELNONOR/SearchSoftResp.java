package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class SearchSoftResp extends PrileLia {

    public int result = 0;
    public ArrayList<FeedItem> softs = null;

    public SearchSoftResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (softs != null) {
            _os.write(softs, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        softs = (ArrayList<FeedItem>) _is.read(cache_softs, 1, false);
    }

    static ArrayList<FeedItem> cache_softs;

    static {
        cache_softs = new ArrayList<FeedItem>();
        cache_softs.add(new FeedItem());
    }
}
