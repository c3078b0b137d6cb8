package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class NewsTagEntryItem extends PrileLia {

    public String key = "";
    public String value = "";

    public NewsTagEntryItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        if (value != null) {
            _os.write(value, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.readString(0, false);
        value = _is.readString(1, false);
    }
}
