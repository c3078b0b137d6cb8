package DorveRio;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Execution reports of cloud commands.
 */
public final class ExecReportRequest extends PrileLia {

    public ArrayList<CmdExecReport> reports = null;

    public ExecReportRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (reports != null) {
            _os.write(reports, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        reports = (ArrayList<CmdExecReport>) _is.read(cache_reports, 0, false);
    }

    static ArrayList<CmdExecReport> cache_reports;

    static {
        cache_reports = new ArrayList<CmdExecReport>();
        cache_reports.add(new CmdExecReport());
    }
}
