package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class FlatTopicResp extends PrileLia {

    public int resultCode = 0;
    public FlatTopicItem topic = null;
    public ArrayList<FlatAppItem> apps = null;

    public FlatTopicResp() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        if (topic != null) {
            _os.write(topic, 1);
        }
        if (apps != null) {
            _os.write(apps, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        topic = (FlatTopicItem) _is.read(cache_topic, 1, false);
        apps = (ArrayList<FlatAppItem>) _is.read(cache_apps, 2, false);
    }

    static FlatTopicItem cache_topic;
    static ArrayList<FlatAppItem> cache_apps;

    static {
        cache_topic = new FlatTopicItem();
        cache_apps = new ArrayList<FlatAppItem>();
        cache_apps.add(new FlatAppItem());
    }
}
