package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ActionCallback extends PrileLia {

    public String vcard = "";
    public String token = "";
    public String groupName = "";

    public ActionCallback() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (vcard != null) {
            _os.write(vcard, 0);
        }
        if (token != null) {
            _os.write(token, 1);
        }
        if (groupName != null) {
            _os.write(groupName, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        vcard = _is.readString(0, false);
        token = _is.readString(1, false);
        groupName = _is.readString(2, false);
    }
}
