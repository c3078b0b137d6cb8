package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class SoftInfoResponse extends PrileLia {

    public int resultCode = 0;
    public ArrayList<LocationInfo> items = null;

    public SoftInfoResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(resultCode, 0);
        if (items != null) {
            _os.write(items, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        resultCode = _is.read(resultCode, 0, false);
        items = (ArrayList<LocationInfo>) _is.read(cache_items, 1, false);
    }

    static ArrayList<LocationInfo> cache_items;

    static {
        cache_items = new ArrayList<LocationInfo>();
        cache_items.add(new LocationInfo());
    }
}
