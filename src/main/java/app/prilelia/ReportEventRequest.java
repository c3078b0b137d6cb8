package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * How a batch of recommended software is shown: its title, summary, icon, picture and layout
 * ("sortOrder,displayType", see IntPairParser).
 * Field tags are assigned in declaration order.
 */
public final class ReportEventRequest extends PrileLia {

    public String title = "";
    public String summary = "";
    public String iconUrl = "";
    public ImageData picture = null;
    public String layout = "";

    public ReportEventRequest() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (title != null) {
            _os.write(title, 0);
        }
        if (summary != null) {
            _os.write(summary, 1);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 2);
        }
        if (picture != null) {
            _os.write(picture, 3);
        }
        if (layout != null) {
            _os.write(layout, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        title = _is.readString(0, false);
        summary = _is.readString(1, false);
        iconUrl = _is.readString(2, false);
        picture = (ImageData) _is.read(cache_picture, 3, false);
        layout = _is.readString(4, false);
    }

    static ImageData cache_picture;

    static {
        cache_picture = new ImageData();
    }
}
