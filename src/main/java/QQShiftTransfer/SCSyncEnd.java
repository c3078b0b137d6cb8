package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Server to client: end of the transfer, with its status.
 * Field tags are assigned in declaration order.
 */
public final class SCSyncEnd extends PrileLia {

    public int status = 0;

    public SCSyncEnd() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(status, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        status = _is.read(status, 0, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(status, "status");
    }
}
