package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import goldmodel.CloudRule;

import java.util.ArrayList;

/**
 * The rules of a rule id.
 * Field tags are assigned in declaration order.
 */
public final class GetRuleResponse extends PrileLia {

    public int retCode = 0;
    public long ruleId = 0L;
    public ArrayList<CloudRule> rules = null;

    public GetRuleResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(ruleId, 1);
        if (rules != null) {
            _os.write(rules, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        ruleId = _is.read(ruleId, 1, false);
        rules = (ArrayList<CloudRule>) _is.read(cache_rules, 2, false);
    }

    static ArrayList<CloudRule> cache_rules;

    static {
        cache_rules = new ArrayList<CloudRule>();
        cache_rules.add(new CloudRule());
    }
}
