package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * What became of one app of a rule: 0 failed, 1 done, 2 done without statistics.
 * Field tags are assigned in declaration order.
 */
public final class RuleResult extends PrileLia {

    public String packageName = "";
    public int result = 0;

    @Override
    public void writeTo(JceOutputStream _os) {
        if (packageName != null) {
            _os.write(packageName, 0);
        }
        _os.write(result, 1);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        packageName = _is.read(packageName, 0, false);
        result = _is.read(result, 1, false);
    }
}
