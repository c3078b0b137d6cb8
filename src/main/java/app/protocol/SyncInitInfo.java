package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Transfer parameters from the server: data list size (a), stream data size (b) and get-stuff
 * frequency (c).
 * Field tags are assigned in declaration order.
 */
public final class SyncInitInfo extends PrileLia {

    public int a = 0;
    public int b = 0;
    public int c = 0;

    public SyncInitInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
        _os.write(b, 1);
        _os.write(c, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = _is.read(b, 1, false);
        c = _is.read(c, 2, false);
    }
}
