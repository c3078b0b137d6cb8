package NORVANOTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

/**
 * The new-phone check: the facts the sync server judges by.
 * Field tags are assigned in declaration order.
 */
public final class GetTransferNewMachineReq extends PrileLia {

    public ArrayList<TransferNewMachineRuleItem> ruleData = null;

    public GetTransferNewMachineReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (ruleData != null) {
            _os.write(ruleData, 0);
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readFrom(JceInputStream _is) {
        ruleData = (ArrayList<TransferNewMachineRuleItem>) _is.read(cache_ruleData, 0, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(ruleData, "ruleData");
    }

    static ArrayList<TransferNewMachineRuleItem> cache_ruleData;

    static {
        cache_ruleData = new ArrayList<TransferNewMachineRuleItem>();
        cache_ruleData.add(new TransferNewMachineRuleItem());
    }
}
