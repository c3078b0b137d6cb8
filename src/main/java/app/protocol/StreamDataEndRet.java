package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * End of a module's stream: block index (a), block size (b) and message (c).
 * Field tags are assigned in declaration order.
 */
public final class StreamDataEndRet extends PrileLia {

    public int a = 0;
    public int b = 0;
    public String c = "";

    public StreamDataEndRet() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
        _os.write(b, 1);
        if (c != null) {
            _os.write(c, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = _is.read(b, 1, false);
        c = _is.readString(2, false);
    }
}
