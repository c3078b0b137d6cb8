package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ActivityItem extends PrileLia {

    public String title = "";
    public String description = "";
    public String account = "";
    public ContactItem contact = null;

    public ActivityItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        if (description != null) {
            _os.write(description, 1);
        }
        if (account != null) {
            _os.write(account, 2);
        }
        if (contact != null) {
            _os.write(contact, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.readString(0, false);
        description = _is.readString(1, false);
        account = _is.readString(2, false);
        contact = (ContactItem) _is.read(cache_contact, 3, false);
    }

    static ContactItem cache_contact;

    static {
        cache_contact = new ContactItem();
    }
}
