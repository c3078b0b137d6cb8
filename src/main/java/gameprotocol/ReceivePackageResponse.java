package gameprotocol;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Answer to ReceivePackageRequest: return code (0 on success) and message.
 * Field tags are assigned in declaration order.
 */
public final class ReceivePackageResponse extends PrileLia {

    public int retCode = 0;
    public String message = "";

    public ReceivePackageResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (message != null) {
            _os.write(message, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        message = _is.readString(1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(retCode, "retCode");
        _ds.display(message, "message");
    }
}
