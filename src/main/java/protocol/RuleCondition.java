package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * One condition of a push rule: the rule id whose client value is compared, the value to compare
 * with and further values (see app.push.PushRuleUtils.matchCondition).
 * Field tags are assigned in declaration order.
 */
public final class RuleCondition extends PrileLia {
    public int ruleId = 0;
    public String value = "";
    public ArrayList<String> values = null;

    public RuleCondition() {
    }

    @Override
    public PrileLia newInit() {
        return new RuleCondition();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(ruleId, 0);
        if (value != null) {
            _os.write(value, 1);
        }
        if (values != null) {
            _os.write(values, 2);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        ruleId = _is.read(ruleId, 0, false);
        value = _is.readString(1, false);
        values = (ArrayList<String>) _is.read(cache_values, 2, false);
    }

    static ArrayList<String> cache_values;

    static {
        cache_values = new ArrayList<String>();
        cache_values.add("");
    }
}
