package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class SoftwareItem extends PrileLia {

    public String iconUrl = "";
    public String displayName = "";
    public SoftKey softKey = null;
    public int fileSize = 0;
    public String detailUrl = "";
    public String reportData = "";

    public SoftwareItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (iconUrl != null) {
            _os.write(iconUrl, 0);
        }
        if (displayName != null) {
            _os.write(displayName, 1);
        }
        if (softKey != null) {
            _os.write(softKey, 2);
        }
        _os.write(fileSize, 3);
        if (detailUrl != null) {
            _os.write(detailUrl, 4);
        }
        if (reportData != null) {
            _os.write(reportData, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        iconUrl = _is.readString(0, false);
        displayName = _is.readString(1, false);
        softKey = (SoftKey) _is.read(cache_softKey, 2, false);
        fileSize = _is.read(fileSize, 3, false);
        detailUrl = _is.readString(4, false);
        reportData = _is.readString(5, false);
    }

    static SoftKey cache_softKey;

    static {
        cache_softKey = new SoftKey();
    }
}
