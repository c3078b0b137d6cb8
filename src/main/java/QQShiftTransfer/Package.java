package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One package between the two phones: the header and the encoded body its command carries.
 * Field tags are assigned in declaration order.
 */
public final class Package extends PrileLia {

    public Header header = null;
    public byte[] data = null;

    public Package() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (header != null) {
            _os.write(header, 0);
        }
        if (data != null) {
            _os.write(data, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        header = (Header) _is.read(cache_header, 0, false);
        data = _is.read(cache_data, 1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(data, "data");
    }

    static Header cache_header;
    static byte[] cache_data;

    static {
        cache_header = new Header();
        cache_data = new byte[1];
    }
}
