package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ServerEntry extends PrileLia {

    public String address = "";
    public int port = 0;

    public ServerEntry() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (address != null) {
            _os.write(address, 0);
        }
        _os.write(port, 1);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        address = _is.readString(0, false);
        port = _is.read(port, 1, false);
    }
}
