package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class ReservationListResponse extends PrileLia {

    public int retCode = 0;
    public ArrayList<ReservationItem> items = null;

    public ReservationListResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (items != null) {
            _os.write(items, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        items = (ArrayList<ReservationItem>) _is.read(cache_items, 1, false);
    }

    static ArrayList<ReservationItem> cache_items;

    static {
        cache_items = new ArrayList<ReservationItem>();
        cache_items.add(new ReservationItem());
    }
}
