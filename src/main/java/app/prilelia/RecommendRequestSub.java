package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * An app a recommend resource is asked about, by package name.
 * Field tags are assigned in declaration order.
 */
public final class RecommendRequestSub extends PrileLia {

    public String packageName = "";

    public RecommendRequestSub() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (packageName != null) {
            _os.write(packageName, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        packageName = _is.readString(0, false);
    }
}
