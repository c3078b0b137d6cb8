package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class NetworkChecker extends PrileLia {

    public ButtonInfo buttonInfo = null;
    public TextInfo textInfo = null;

    public NetworkChecker() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (buttonInfo != null) {
            _os.write(buttonInfo, 0);
        }
        if (textInfo != null) {
            _os.write(textInfo, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        buttonInfo = (ButtonInfo) _is.read(cache_buttonInfo, 0, false);
        textInfo = (TextInfo) _is.read(cache_textInfo, 1, false);
    }

    static ButtonInfo cache_buttonInfo;
    static TextInfo cache_textInfo;

    static {
        cache_buttonInfo = new ButtonInfo();
        cache_textInfo = new TextInfo();
    }
}
