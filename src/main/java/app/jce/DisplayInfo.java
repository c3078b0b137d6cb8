package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * How a topic or an app is shown: texts, image, link (linkType), layout style and item state.
 * Field tags are assigned in declaration order.
 */
public final class DisplayInfo extends PrileLia {

    public String title = "";
    public String subTitle = "";
    public String imageUrl = "";
    public String linkUrl = "";
    public String description = "";
    public int style = 0;
    public int linkType = 0;
    public String primaryText = "";
    public String secondaryText = "";
    public String tertiaryText = "";
    public String quaternaryText = "";
    public int status = 0;
    public int itemType = 0;

    public DisplayInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        if (subTitle != null) {
            _os.write(subTitle, 1);
        }
        if (imageUrl != null) {
            _os.write(imageUrl, 2);
        }
        if (linkUrl != null) {
            _os.write(linkUrl, 3);
        }
        if (description != null) {
            _os.write(description, 4);
        }
        _os.write(style, 5);
        _os.write(linkType, 6);
        if (primaryText != null) {
            _os.write(primaryText, 7);
        }
        if (secondaryText != null) {
            _os.write(secondaryText, 8);
        }
        if (tertiaryText != null) {
            _os.write(tertiaryText, 9);
        }
        if (quaternaryText != null) {
            _os.write(quaternaryText, 10);
        }
        _os.write(status, 11);
        _os.write(itemType, 12);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.readString(0, false);
        subTitle = _is.readString(1, false);
        imageUrl = _is.readString(2, false);
        linkUrl = _is.readString(3, false);
        description = _is.readString(4, false);
        style = _is.read(style, 5, false);
        linkType = _is.read(linkType, 6, false);
        primaryText = _is.readString(7, false);
        secondaryText = _is.readString(8, false);
        tertiaryText = _is.readString(9, false);
        quaternaryText = _is.readString(10, false);
        status = _is.read(status, 11, false);
        itemType = _is.read(itemType, 12, false);
    }
}
