package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The server resets the stream to a sequence number (a).
 * Field tags are assigned in declaration order.
 */
public final class ResetStreamRet extends PrileLia {

    public SeqInfo a = null;

    public ResetStreamRet() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (a != null) {
            _os.write(a, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = (SeqInfo) _is.read(cache_a, 0, false);
    }

    static SeqInfo cache_a;

    static {
        cache_a = new SeqInfo();
    }
}
