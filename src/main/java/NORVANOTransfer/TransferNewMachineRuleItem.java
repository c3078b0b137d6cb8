package NORVANOTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One fact of the new-phone check: its rule name and the value as text
 * (a time in seconds, or a count).
 * Field tags are assigned in declaration order.
 */
public final class TransferNewMachineRuleItem extends PrileLia {

    public String ruleName = "";
    public String data = "";

    public TransferNewMachineRuleItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (ruleName != null) {
            _os.write(ruleName, 0);
        }
        if (data != null) {
            _os.write(data, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        ruleName = _is.readString(0, false);
        data = _is.readString(1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(ruleName, "ruleName");
        _ds.display(data, "data");
    }
}
