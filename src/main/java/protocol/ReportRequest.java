package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Report request: the auto-backup status report fills account, requestInfo, status and interval;
 * the push action report (push.report.ReportTask) fills items.
 * Field tags are assigned in declaration order.
 */
public final class ReportRequest extends PrileLia {

    public AccountInfo2 account = null;
    public app.protocol.IdentityInfo requestInfo = null;
    public int status = 0;
    public int interval = 0;
    public ArrayList<NotifyReportItem> items = null;

    public ReportRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (account != null) {
            _os.write(account, 0);
        }
        if (requestInfo != null) {
            _os.write(requestInfo, 1);
        }
        _os.write(status, 2);
        _os.write(interval, 3);
        if (items != null) {
            _os.write(items, 4);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        account = (AccountInfo2) _is.read(cache_account, 0, false);
        requestInfo = (app.protocol.IdentityInfo) _is.read(cache_requestInfo, 1, false);
        status = _is.read(status, 2, false);
        interval = _is.read(interval, 3, false);
        items = (ArrayList<NotifyReportItem>) _is.read(cache_items, 4, false);
    }

    static AccountInfo2 cache_account;
    static app.protocol.IdentityInfo cache_requestInfo;
    static ArrayList<NotifyReportItem> cache_items;

    static {
        cache_account = new AccountInfo2();
        cache_requestInfo = new app.protocol.IdentityInfo();
        cache_items = new ArrayList<NotifyReportItem>();
        cache_items.add(new NotifyReportItem());
    }
}
