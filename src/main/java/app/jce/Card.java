package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * A collected business card: name, phone, e-mail and photo.
 * Field tags are assigned in declaration order.
 */
public final class Card extends PrileLia {

    public String name = "";
    public String phone = "";
    public String email = "";
    public String photoUrl = "";

    @Override
    public void writeTo(JceOutputStream _os) {
        if (name != null) {
            _os.write(name, 0);
        }
        if (phone != null) {
            _os.write(phone, 1);
        }
        if (email != null) {
            _os.write(email, 2);
        }
        if (photoUrl != null) {
            _os.write(photoUrl, 3);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void readFrom(JceInputStream _is) {
        name = _is.read(name, 0, false);
        phone = _is.read(phone, 1, false);
        email = _is.read(email, 2, false);
        photoUrl = _is.read(photoUrl, 3, false);
    }
}
