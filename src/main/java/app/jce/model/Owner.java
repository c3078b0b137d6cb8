package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Link block of a news item (ItemInfo.detail): the link, its title and image.
 * Field tags are assigned in declaration order.
 */
public final class Owner extends PrileLia {

    public String url = "";
    public String title = "";
    public String imageUrl = "";

    public Owner() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
        if (title != null) {
            _os.write(title, 1);
        }
        if (imageUrl != null) {
            _os.write(imageUrl, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.readString(0, false);
        title = _is.readString(1, false);
        imageUrl = _is.readString(2, false);
    }
}
