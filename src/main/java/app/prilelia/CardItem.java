package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One recommend card: its type (0 software list, 1 banner) and the encoded struct of that type.
 * Field tags are assigned in declaration order.
 */
public final class CardItem extends PrileLia {

    public int type = 0;
    public byte[] data = null;

    public CardItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(type, 0);
        if (data != null) {
            _os.write(data, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        type = _is.read(type, 0, false);
        data = _is.read(cache_data, 1, false);
    }

    static byte[] cache_data;

    static {
        cache_data = new byte[1];
    }
}
