package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class LogReportReq extends PrileLia {

    public LogReportInfo info = null;

    public LogReportReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (info != null) {
            _os.write(info, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        info = (LogReportInfo) _is.read(cache_info, 0, false);
    }

    static LogReportInfo cache_info;

    static {
        cache_info = new LogReportInfo();
    }
}
