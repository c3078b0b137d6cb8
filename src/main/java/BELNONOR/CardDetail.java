package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class CardDetail extends PrileLia {

    public String appTitle = "";
    public String buttonText = "";
    public String cardTitle = "";
    public int category = 0;
    public String description = "";
    public String extraInfo = "";
    public String iconUrl = "";
    public int jumpType = 0;
    public String jumpUrl = "";
    public String label = "";
    public String packageName = "";
    public String tag = "";

    public CardDetail() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (appTitle != null) {
            _os.write(appTitle, 0);
        }
        if (buttonText != null) {
            _os.write(buttonText, 1);
        }
        if (cardTitle != null) {
            _os.write(cardTitle, 2);
        }
        _os.write(category, 3);
        if (description != null) {
            _os.write(description, 4);
        }
        if (extraInfo != null) {
            _os.write(extraInfo, 5);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 6);
        }
        _os.write(jumpType, 7);
        if (jumpUrl != null) {
            _os.write(jumpUrl, 8);
        }
        if (label != null) {
            _os.write(label, 9);
        }
        if (packageName != null) {
            _os.write(packageName, 10);
        }
        if (tag != null) {
            _os.write(tag, 11);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appTitle = _is.readString(0, false);
        buttonText = _is.readString(1, false);
        cardTitle = _is.readString(2, false);
        category = _is.read(category, 3, false);
        description = _is.readString(4, false);
        extraInfo = _is.readString(5, false);
        iconUrl = _is.readString(6, false);
        jumpType = _is.read(jumpType, 7, false);
        jumpUrl = _is.readString(8, false);
        label = _is.readString(9, false);
        packageName = _is.readString(10, false);
        tag = _is.readString(11, false);
    }
}
