package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * A picture of a recommend entry: its URL.
 * Field tags are assigned in declaration order.
 */
public final class ImageData extends PrileLia {

    public String url = "";

    public ImageData() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (url != null) {
            _os.write(url, 0);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        url = _is.readString(0, false);
    }
}
