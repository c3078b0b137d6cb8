package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class GroupDetail extends PrileLia {

    public ArrayList<LocationInfo> items = null;

    public GroupDetail() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (items != null) {
            _os.write(items, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        items = (ArrayList<LocationInfo>) _is.read(cache_items, 0, false);
    }

    static ArrayList<LocationInfo> cache_items;

    static {
        cache_items = new ArrayList<LocationInfo>();
        cache_items.add(new LocationInfo());
    }
}
