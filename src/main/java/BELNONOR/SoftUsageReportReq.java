package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class SoftUsageReportReq extends PrileLia {

    public ArrayList<SoftUsageItem> items = null;
    public ContactItem deviceInfo = null;

    public SoftUsageReportReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (items != null) {
            _os.write(items, 0);
        }
        if (deviceInfo != null) {
            _os.write(deviceInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        items = (ArrayList<SoftUsageItem>) _is.read(cache_items, 0, false);
        deviceInfo = (ContactItem) _is.read(cache_deviceInfo, 1, false);
    }

    static ArrayList<SoftUsageItem> cache_items;
    static ContactItem cache_deviceInfo;

    static {
        cache_items = new ArrayList<SoftUsageItem>();
        cache_items.add(new SoftUsageItem());
        cache_deviceInfo = new ContactItem();
    }
}
