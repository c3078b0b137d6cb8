package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * The rule results sent back after a download run.
 * Field tags are assigned in declaration order.
 */
public final class InformStatusRequest extends PrileLia {

    public String guid = "";
    public ArrayList<RuleReport> ruleReports = null;

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
        if (ruleReports != null) {
            _os.write(ruleReports, 1);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        guid = _is.read(guid, 0, false);
        ruleReports = (ArrayList<RuleReport>) _is.read(cache_ruleReports, 1, false);
    }

    static ArrayList<RuleReport> cache_ruleReports;

    static {
        cache_ruleReports = new ArrayList<RuleReport>();
        cache_ruleReports.add(new RuleReport());
    }
}
