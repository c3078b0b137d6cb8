package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * The results of one server rule.
 * Field tags are assigned in declaration order.
 */
public final class RuleReport extends PrileLia {

    public int ruleId = 0;
    public String appId = "";
    public ArrayList<RuleResult> results = null;

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ruleId, 0);
        if (appId != null) {
            _os.write(appId, 1);
        }
        if (results != null) {
            _os.write(results, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        ruleId = _is.read(ruleId, 0, false);
        appId = _is.read(appId, 1, false);
        results = (ArrayList<RuleResult>) _is.read(cache_results, 2, false);
    }

    static ArrayList<RuleResult> cache_results;

    static {
        cache_results = new ArrayList<RuleResult>();
        cache_results.add(new RuleResult());
    }
}
