package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ClientVersion extends PrileLia {

    public int major = 0;
    public int minor = 0;
    public int patch = 0;

    public ClientVersion() {
    }

    public ClientVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(major, 0);
        _os.write(minor, 1);
        _os.write(patch, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        major = _is.read(major, 0, false);
        minor = _is.read(minor, 1, false);
        patch = _is.read(patch, 2, false);
    }
}
