package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ButtonInfo extends PrileLia {

    public String bgColor = "";
    public String jumpUrl = "";
    public String text = "";
    public String textColor = "";

    public ButtonInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (bgColor != null) {
            _os.write(bgColor, 0);
        }
        if (jumpUrl != null) {
            _os.write(jumpUrl, 1);
        }
        if (text != null) {
            _os.write(text, 2);
        }
        if (textColor != null) {
            _os.write(textColor, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        bgColor = _is.readString(0, false);
        jumpUrl = _is.readString(1, false);
        text = _is.readString(2, false);
        textColor = _is.readString(3, false);
    }
}
