package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

/**
 * One second-level item of a news card. selected is 1 for true.
 * Field tags are assigned in declaration order.
 */
public final class ContentCardItem extends PrileLia {

    public String key = "";
    public String title = "";
    public String picUrl = "";
    public String jumpUrl = "";
    public String url = "";
    public String summary = "";
    public String textColor = "";
    public String subTextColor = "";
    public String bgColor = "";
    public int viewCount = 0;
    public int commentCount = 0;
    public int approveCount = 0;
    public String source = "";
    public int selected = 0;
    public ContentCardExtra extra = null;

    static ContentCardExtra cache_extra;

    static {
        cache_extra = new ContentCardExtra();
    }

    public ContentCardItem() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        if (title != null) {
            _os.write(title, 1);
        }
        if (picUrl != null) {
            _os.write(picUrl, 2);
        }
        if (jumpUrl != null) {
            _os.write(jumpUrl, 3);
        }
        if (url != null) {
            _os.write(url, 4);
        }
        if (summary != null) {
            _os.write(summary, 5);
        }
        if (textColor != null) {
            _os.write(textColor, 6);
        }
        if (subTextColor != null) {
            _os.write(subTextColor, 7);
        }
        if (bgColor != null) {
            _os.write(bgColor, 8);
        }
        _os.write(viewCount, 9);
        _os.write(commentCount, 10);
        _os.write(approveCount, 11);
        if (source != null) {
            _os.write(source, 12);
        }
        _os.write(selected, 13);
        if (extra != null) {
            _os.write(extra, 14);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.readString(0, false);
        title = _is.readString(1, false);
        picUrl = _is.readString(2, false);
        jumpUrl = _is.readString(3, false);
        url = _is.readString(4, false);
        summary = _is.readString(5, false);
        textColor = _is.readString(6, false);
        subTextColor = _is.readString(7, false);
        bgColor = _is.readString(8, false);
        viewCount = _is.read(viewCount, 9, false);
        commentCount = _is.read(commentCount, 10, false);
        approveCount = _is.read(approveCount, 11, false);
        source = _is.readString(12, false);
        selected = _is.read(selected, 13, false);
        extra = (ContentCardExtra) _is.read(cache_extra, 14, false);
    }
}
