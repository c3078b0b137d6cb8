package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * A package sequence number (a) the server or the client refers to.
 * Field tags are assigned in declaration order.
 */
public final class SeqInfo extends PrileLia {

    public int a = 0;

    public SeqInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
    }
}
