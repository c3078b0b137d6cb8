package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class TopicItem extends PrileLia {

    public TopicDetail detail = null;
    public String title = "";
    public int type = 0;
    public boolean expanded = false;
    public ArrayList<LocationInfo> appItems = null;
    public ArrayList<LocationInfo> apps = null;

    public TopicItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (detail != null) {
            _os.write(detail, 0);
        }
        if (title != null) {
            _os.write(title, 1);
        }
        _os.write(type, 2);
        _os.write(expanded, 3);
        if (appItems != null) {
            _os.write(appItems, 4);
        }
        if (apps != null) {
            _os.write(apps, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        detail = (TopicDetail) _is.read(cache_detail, 0, false);
        title = _is.readString(1, false);
        type = _is.read(type, 2, false);
        expanded = _is.read(expanded, 3, false);
        appItems = (ArrayList<LocationInfo>) _is.read(cache_appItems, 4, false);
        apps = (ArrayList<LocationInfo>) _is.read(cache_apps, 5, false);
    }

    static TopicDetail cache_detail;
    static ArrayList<LocationInfo> cache_appItems;
    static ArrayList<LocationInfo> cache_apps;

    static {
        cache_detail = new TopicDetail();
        cache_appItems = new ArrayList<LocationInfo>();
        cache_appItems.add(new LocationInfo());
        cache_apps = new ArrayList<LocationInfo>();
        cache_apps.add(new LocationInfo());
    }
}
