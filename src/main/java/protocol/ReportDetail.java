package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Recycle-bin query (cmd 7025, QueryRequester): how many entries of which card type, for which
 * account and page.
 * Field tags are assigned in declaration order.
 */
public final class ReportDetail extends PrileLia {

    public int count = 0;
    public int type = 0;
    public String account = "";
    public int page = 0;

    public ReportDetail() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(count, 0);
        _os.write(type, 1);
        if (account != null) {
            _os.write(account, 2);
        }
        _os.write(page, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        count = _is.read(count, 0, false);
        type = _is.read(type, 1, false);
        account = _is.readString(2, false);
        page = _is.read(page, 3, false);
    }
}
