package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Receive reports of cloud commands.
 */
public final class RecvReportRequest extends PrileLia {

    public ArrayList<CmdRecvReport> reports = null;

    public RecvReportRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (reports != null) {
            _os.write(reports, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        reports = (ArrayList<CmdRecvReport>) _is.read(cache_reports, 0, false);
    }

    static ArrayList<CmdRecvReport> cache_reports;

    static {
        cache_reports = new ArrayList<CmdRecvReport>();
        cache_reports.add(new CmdRecvReport());
    }
}
