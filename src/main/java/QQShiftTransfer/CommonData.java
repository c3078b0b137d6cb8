package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One data item of a list package: its ids and its encoded body (Contact, Group, SMS,
 * CallLog, BookMark, Calendar or OperateRet).
 * Field tags are assigned in declaration order.
 */
public final class CommonData extends PrileLia {

    public CommonHeader commonHeader = null;
    public byte[] commonData = null;

    public CommonData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (commonHeader != null) {
            _os.write(commonHeader, 0);
        }
        if (commonData != null) {
            _os.write(commonData, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        commonHeader = (CommonHeader) _is.read(cache_commonHeader, 0, false);
        commonData = _is.read(cache_commonData, 1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(commonData, "commonData");
    }

    static CommonHeader cache_commonHeader;
    static byte[] cache_commonData;

    static {
        cache_commonHeader = new CommonHeader();
        cache_commonData = new byte[1];
    }
}
