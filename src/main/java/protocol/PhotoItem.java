package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class PhotoItem extends PrileLia {

    public String id = "";
    public String md5 = "";
    public String url = "";

    public PhotoItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (id != null) {
            _os.write(id, 0);
        }
        if (md5 != null) {
            _os.write(md5, 1);
        }
        if (url != null) {
            _os.write(url, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.readString(0, false);
        md5 = _is.readString(1, false);
        url = _is.readString(2, false);
    }
}
