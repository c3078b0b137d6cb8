package model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Report id of one screen: its key (screen name), the id to report it under, a description and the
 * ids of its views.
 * Field tags are assigned in declaration order.
 */
public final class UiIdConfig extends PrileLia {

    public String key = "";
    public int id = 0;
    public String desc = "";
    public ArrayList<ViewIdConfig> views = null;

    static ArrayList<ViewIdConfig> cache_views;

    static {
        cache_views = new ArrayList<ViewIdConfig>();
        cache_views.add(new ViewIdConfig());
    }

    public UiIdConfig() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        _os.write(id, 1);
        if (desc != null) {
            _os.write(desc, 2);
        }
        if (views != null) {
            _os.write(views, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.readString(0, false);
        id = _is.read(id, 1, false);
        desc = _is.readString(2, false);
        views = (ArrayList<ViewIdConfig>) _is.read(cache_views, 3, false);
    }
}
