package QQShiftTransfer;

import com.qq.taf.jce.JceDisplayer;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One contact as a vCard, and its photo.
 * Field tags are assigned in declaration order.
 */
public final class Contact extends PrileLia {

    public byte[] data = null;
    public Avator avator = null;

    public Contact() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (data != null) {
            _os.write(data, 0);
        }
        if (avator != null) {
            _os.write(avator, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        data = _is.read(cache_data, 0, false);
        avator = (Avator) _is.read(cache_avator, 1, false);
    }

    @Override
    public void display(StringBuilder _sb, int _level) {
        JceDisplayer _ds = new JceDisplayer(_sb, _level);
        _ds.display(data, "data");
    }

    static byte[] cache_data;
    static Avator cache_avator;

    static {
        cache_data = new byte[1];
        cache_avator = new Avator();
    }
}
