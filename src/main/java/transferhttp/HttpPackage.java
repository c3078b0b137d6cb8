package transferhttp;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One HTTP body of the pairing talk between the phones: who sends it, the request or
 * answer type (1 to 12, an answer is its request's type + 1) and the encoded request or answer.
 * Field tags are assigned in declaration order.
 */
public final class HttpPackage extends PrileLia {

    public PackageInfo info = null;
    public int type = 0;
    public byte[] data = null;

    public HttpPackage() {
    }

    public HttpPackage(PackageInfo info, int type, byte[] data) {
        this.info = info;
        this.type = type;
        this.data = data;
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (info != null) {
            _os.write(info, 0);
        }
        _os.write(type, 1);
        if (data != null) {
            _os.write(data, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        info = (PackageInfo) _is.read(cache_info, 0, false);
        type = _is.read(type, 1, false);
        data = _is.read(cache_data, 2, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(type, "type");
        _ds.display(data, "data");
    }

    static PackageInfo cache_info;
    static byte[] cache_data;

    static {
        cache_info = new PackageInfo();
        cache_data = new byte[1];
    }
}
