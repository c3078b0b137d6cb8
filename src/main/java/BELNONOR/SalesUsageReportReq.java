package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class SalesUsageReportReq extends PrileLia {

    public ContactItem baseInfo = null;
    public String items = "";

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

    @Override
    public void readFrom(JceInputStream _is) {
        baseInfo = (ContactItem) _is.read(cache_baseInfo, 0, false);
        items = _is.readString(1, false);
    }

    static ContactItem cache_baseInfo;

    static {
        cache_baseInfo = new ContactItem();
    }
}
