package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class RunningAppInfo extends PrileLia {

    public String packageName = "";
    public String appName = "";
    public long reportTime = 0L;
    public int type = 0;
    public int source = 0;
    public int usage = 0;

    public RunningAppInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (packageName != null) {
            _os.write(packageName, 0);
        }
        if (appName != null) {
            _os.write(appName, 1);
        }
        _os.write(reportTime, 2);
        _os.write(type, 3);
        _os.write(source, 4);
        _os.write(usage, 5);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        packageName = _is.readString(0, false);
        appName = _is.readString(1, false);
        reportTime = _is.read(reportTime, 2, false);
        type = _is.read(type, 3, false);
        source = _is.read(source, 4, false);
        usage = _is.read(usage, 5, false);
    }
}
