package report;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * A counted custom event of a push message.
 * Field tags are assigned in declaration order.
 */
public final class CustomEvent extends PrileLia {

    public String tid = "";
    public long sno = 0L;
    public int type = 0;
    public long time = 0L;
    public int count = 0;
    public long pushId = 0L;
    public int bid = 0;

    @Override
    public void writeTo(JceOutputStream _os) {
        if (tid != null) {
            _os.write(tid, 0);
        }
        _os.write(sno, 1);
        _os.write(type, 2);
        _os.write(time, 3);
        _os.write(count, 4);
        _os.write(pushId, 5);
        _os.write(bid, 6);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        tid = _is.read(tid, 0, false);
        sno = _is.read(sno, 1, false);
        type = _is.read(type, 2, false);
        time = _is.read(time, 3, false);
        count = _is.read(count, 4, false);
        pushId = _is.read(pushId, 5, false);
        bid = _is.read(bid, 6, false);
    }
}
