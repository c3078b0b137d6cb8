package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * One recommend resource (key is its resource id) and the apps it is asked about.
 * Field tags are assigned in declaration order.
 */
public final class RecommendRequestItem extends PrileLia {

    public String key = "";
    public ArrayList<RecommendRequestSub> subs = null;

    public RecommendRequestItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        if (subs != null) {
            _os.write(subs, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.readString(0, false);
        subs = (ArrayList<RecommendRequestSub>) _is.read(cache_subs, 1, false);
    }

    static ArrayList<RecommendRequestSub> cache_subs;

    static {
        cache_subs = new ArrayList<RecommendRequestSub>();
        cache_subs.add(new RecommendRequestSub());
    }
}
