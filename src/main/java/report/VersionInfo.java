package report;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The version of the download SDK: major.minor.sub.
 * Field tags are assigned in declaration order.
 */
public final class VersionInfo extends PrileLia {

    public int major = 0;
    public int minor = 0;
    public int sub = 0;

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(major, 0);
        _os.write(minor, 1);
        _os.write(sub, 2);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        major = _is.read(major, 0, false);
        minor = _is.read(minor, 1, false);
        sub = _is.read(sub, 2, false);
    }
}
