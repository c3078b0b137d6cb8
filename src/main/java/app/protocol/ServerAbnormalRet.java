package app.protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The server reports a fault: code (a) and message (b).
 * Field tags are assigned in declaration order.
 */
public final class ServerAbnormalRet extends PrileLia {

    public int a = 0;
    public String b = "";

    public ServerAbnormalRet() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(a, 0);
        if (b != null) {
            _os.write(b, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        a = _is.read(a, 0, false);
        b = _is.readString(1, false);
    }
}
