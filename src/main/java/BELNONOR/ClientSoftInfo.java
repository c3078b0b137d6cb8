package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ClientSoftInfo extends PrileLia {

    public String extraInfo = "";
    public String packageName = "";

    public ClientSoftInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (extraInfo != null) {
            _os.write(extraInfo, 0);
        }
        if (packageName != null) {
            _os.write(packageName, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        extraInfo = _is.readString(0, false);
        packageName = _is.readString(1, false);
    }
}
