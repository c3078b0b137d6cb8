package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One recommended app of the soft box protocol: download data, its SoftInfo and its DisplayInfo.
 * Field tags are assigned in declaration order.
 */
public final class HeaderInfo extends PrileLia {

    public String iconUrl = "";
    public String downloadUrl = "";
    public String subTitle = "";
    public int downloadCount = 0;
    public String category = "";
    public int type = 0;
    public SoftInfo soft = null;
    public DisplayInfo display = null;
    public float score = 0.0f;
    public long publishTime = 0L;
    public String description = "";

    public HeaderInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (iconUrl != null) {
            _os.write(iconUrl, 0);
        }
        if (downloadUrl != null) {
            _os.write(downloadUrl, 1);
        }
        if (subTitle != null) {
            _os.write(subTitle, 2);
        }
        _os.write(downloadCount, 3);
        if (category != null) {
            _os.write(category, 4);
        }
        _os.write(type, 5);
        if (soft != null) {
            _os.write(soft, 6);
        }
        if (display != null) {
            _os.write(display, 7);
        }
        _os.write(score, 8);
        _os.write(publishTime, 9);
        if (description != null) {
            _os.write(description, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        iconUrl = _is.readString(0, false);
        downloadUrl = _is.readString(1, false);
        subTitle = _is.readString(2, false);
        downloadCount = _is.read(downloadCount, 3, false);
        category = _is.readString(4, false);
        type = _is.read(type, 5, false);
        soft = (SoftInfo) _is.read(cache_soft, 6, false);
        display = (DisplayInfo) _is.read(cache_display, 7, false);
        score = _is.read(score, 8, false);
        publishTime = _is.read(publishTime, 9, false);
        description = _is.readString(10, false);
    }

    static SoftInfo cache_soft;
    static DisplayInfo cache_display;

    static {
        cache_soft = new SoftInfo();
        cache_display = new DisplayInfo();
    }
}
