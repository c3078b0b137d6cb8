package app.sync.payload;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * A sync data packet: format version and items.
 * Field tags are assigned in declaration order.
 */
public final class DataPacket extends PrileLia {

    public int version = 0;
    public ArrayList<PackageItem> items = null;

    public DataPacket() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(version, 0);
        if (items != null) {
            _os.write(items, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        version = _is.read(version, 0, false);
        items = (ArrayList<PackageItem>) _is.read(cache_items, 1, false);
    }

    static ArrayList<PackageItem> cache_items;

    static {
        cache_items = new ArrayList<PackageItem>();
        cache_items.add(new PackageItem());
    }
}
