package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ContentDetailReply extends PrileLia {

    public int retCode = 0;
    public boolean enabled = false;
    public String hint = "";
    public String iconUrl = "";
    public String label = "";
    public String jumpUrl = "";

    public ContentDetailReply() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        _os.write(enabled, 1);
        if (hint != null) {
            _os.write(hint, 2);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 3);
        }
        if (label != null) {
            _os.write(label, 4);
        }
        if (jumpUrl != null) {
            _os.write(jumpUrl, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        enabled = _is.read(enabled, 1, false);
        hint = _is.readString(2, false);
        iconUrl = _is.readString(3, false);
        label = _is.readString(4, false);
        jumpUrl = _is.readString(5, false);
    }
}
