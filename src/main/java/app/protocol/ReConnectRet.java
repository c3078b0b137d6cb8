package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to a reconnect: task id (a), sequence number (b), message (c) and block index (d).
 * Field tags are assigned in declaration order.
 */
public final class ReConnectRet extends PrileLia {

    public int a = 0;
    public SeqInfo b = null;
    public String c = "";
    public int d = 0;

    public ReConnectRet() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
        if (b != null) {
            _os.write(b, 1);
        }
        if (c != null) {
            _os.write(c, 2);
        }
        _os.write(d, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = (SeqInfo) _is.read(cache_b, 1, false);
        c = _is.readString(2, false);
        d = _is.read(d, 3, false);
    }

    static SeqInfo cache_b;

    static {
        cache_b = new SeqInfo();
    }
}
