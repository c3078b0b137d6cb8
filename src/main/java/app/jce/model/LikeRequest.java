package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Like of one news card content (command 7145).
 * Field tags are assigned in declaration order.
 */
public final class LikeRequest extends PrileLia {

    public String guid = "";
    public String contentId = "";

    public LikeRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (guid != null) {
            _os.write(guid, 0);
        }
        if (contentId != null) {
            _os.write(contentId, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        guid = _is.readString(0, false);
        contentId = _is.readString(1, false);
    }
}
