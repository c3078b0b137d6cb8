package transferhttp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Type 6: whether the receiver's user must confirm first.
 * Field tags are assigned in declaration order.
 */
public final class SenderAskToSendRespone extends PrileLia {

    public boolean isNeedUserConfirm = false;

    public SenderAskToSendRespone() {
    }

    public SenderAskToSendRespone(boolean isNeedUserConfirm) {
        this.isNeedUserConfirm = isNeedUserConfirm;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(isNeedUserConfirm, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        isNeedUserConfirm = _is.read(isNeedUserConfirm, 0, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(isNeedUserConfirm ? 1 : 0, "isNeedUserConfirm");
    }
}
