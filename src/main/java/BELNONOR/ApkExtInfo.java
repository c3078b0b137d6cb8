package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * Field tags are assigned in declaration order.
 */
public final class ApkExtInfo extends PrileLia {

    public int appType = 0;
    public boolean autoInstall = false;
    public String channel = "";
    public int downloadCount = 0;
    public String downloadUrl = "";
    public String iconUrl = "";
    public int reviewCount = 0;
    public String shortUrl = "";
    public String sizeText = "";
    public String source = "";
    public String thumbUrl = "";
    public String updateUrl = "";
    public boolean visible = false;

    public ApkExtInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(appType, 0);
        _os.write(autoInstall, 1);
        if (channel != null) {
            _os.write(channel, 2);
        }
        _os.write(downloadCount, 3);
        if (downloadUrl != null) {
            _os.write(downloadUrl, 4);
        }
        if (iconUrl != null) {
            _os.write(iconUrl, 5);
        }
        _os.write(reviewCount, 6);
        if (shortUrl != null) {
            _os.write(shortUrl, 7);
        }
        if (sizeText != null) {
            _os.write(sizeText, 8);
        }
        if (source != null) {
            _os.write(source, 9);
        }
        if (thumbUrl != null) {
            _os.write(thumbUrl, 10);
        }
        if (updateUrl != null) {
            _os.write(updateUrl, 11);
        }
        _os.write(visible, 12);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        appType = _is.read(appType, 0, false);
        autoInstall = _is.read(autoInstall, 1, false);
        channel = _is.readString(2, false);
        downloadCount = _is.read(downloadCount, 3, false);
        downloadUrl = _is.readString(4, false);
        iconUrl = _is.readString(5, false);
        reviewCount = _is.read(reviewCount, 6, false);
        shortUrl = _is.readString(7, false);
        sizeText = _is.readString(8, false);
        source = _is.readString(9, false);
        thumbUrl = _is.readString(10, false);
        updateUrl = _is.readString(11, false);
        visible = _is.read(visible, 12, false);
    }
}
