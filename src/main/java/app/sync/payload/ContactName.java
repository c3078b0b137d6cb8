package app.sync.payload;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * The name of a contact in a contact payload.
 * Field tags are assigned in declaration order.
 */
public final class ContactName extends PrileLia {

    public String value = "";

    public ContactName() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (value != null) {
            _os.write(value, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        value = _is.readString(0, false);
    }
}
