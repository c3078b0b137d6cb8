package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class FlatTopicItem extends PrileLia {

    public String description = "";
    public String iconUrl = "";
    public String title = "";
    public String topicId = "";

    public FlatTopicItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (description != null) {
            _os.write(description, 0);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 1);
        }
        if (title != null) {
            _os.write(title, 2);
        }
        if (topicId != null) {
            _os.write(topicId, 3);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        description = _is.readString(0, false);
        iconUrl = _is.readString(1, false);
        title = _is.readString(2, false);
        topicId = _is.readString(3, false);
    }
}
