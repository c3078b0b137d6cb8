package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * A sequence number: the last package received (get-stuff ack) or to resume from.
 * Field tags are assigned in declaration order.
 */
public final class StuffInfo extends PrileLia {

    public int seqNo = 0;

    public StuffInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(seqNo, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        seqNo = _is.read(seqNo, 0, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(seqNo, "seqNo");
    }
}
