package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Reconnects a session after a sequence number (a), with the package type (b).
 * Field tags are assigned in declaration order.
 */
public final class ReConnectReq extends PrileLia {

    public SeqInfo a = null;
    public int b = 0;

    public ReConnectReq() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
        _os.write(b, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = (SeqInfo) _is.read(cache_a, 0, false);
        b = _is.read(b, 1, false);
    }

    static SeqInfo cache_a;

    static {
        cache_a = new SeqInfo();
    }
}
