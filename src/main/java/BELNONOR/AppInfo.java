package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class AppInfo extends PrileLia {

    public String category = "";
    public String packageName = "";

    public AppInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (category != null) {
            _os.write(category, 0);
        }
        if (packageName != null) {
            _os.write(packageName, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        category = _is.readString(0, false);
        packageName = _is.readString(1, false);
    }
}
