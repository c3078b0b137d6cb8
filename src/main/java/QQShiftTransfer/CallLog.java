package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One call-log entry as a vCard.
 * Field tags are assigned in declaration order.
 */
public final class CallLog extends PrileLia {

    public byte[] data = null;

    public CallLog() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (data != null) {
            _os.write(data, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        data = _is.read(cache_data, 0, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(data, "data");
    }

    static byte[] cache_data;

    static {
        cache_data = new byte[1];
    }
}
