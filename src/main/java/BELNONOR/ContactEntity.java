package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ContactEntity extends PrileLia {

    public byte[] data = null;

    public ContactEntity() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (data != null) {
            _os.write(data, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        data = _is.read(cache_data, 0, false);
    }

    static byte[] cache_data;

    static {
        cache_data = new byte[1];
    }
}
