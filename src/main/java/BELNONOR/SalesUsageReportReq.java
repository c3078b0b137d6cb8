package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class SalesUsageReportReq extends PrileLia {

    public ContactItem baseInfo = null;
    public ArrayList<SalesUsageReportItem> items = null;

    public SalesUsageReportReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (baseInfo != null) {
            _os.write(baseInfo, 0);
        }
        if (items != null) {
            _os.write(items, 1);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        baseInfo = (ContactItem) _is.read(cache_baseInfo, 0, false);
        items = (ArrayList<SalesUsageReportItem>) _is.read(cache_items, 1, false);
    }

    static ContactItem cache_baseInfo;
    static ArrayList<SalesUsageReportItem> cache_items;

    static {
        cache_baseInfo = new ContactItem();
        cache_items = new ArrayList<SalesUsageReportItem>();
        cache_items.add(new SalesUsageReportItem());
    }
}
