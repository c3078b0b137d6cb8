package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class JumpTarget extends PrileLia {

    public String packageName = "";
    public String params = "";
    public String scheme = "";
    public String title = "";

    public JumpTarget() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (packageName != null) {
            _os.write(packageName, 0);
        }
        if (params != null) {
            _os.write(params, 1);
        }
        if (scheme != null) {
            _os.write(scheme, 2);
        }
        if (title != null) {
            _os.write(title, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        packageName = _is.readString(0, false);
        params = _is.readString(1, false);
        scheme = _is.readString(2, false);
        title = _is.readString(3, false);
    }
}
