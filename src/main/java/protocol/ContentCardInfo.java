package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * One card of the news card feed (the JCE payload of a RawContentItem, read by
 * app.newscard.style.ContentLoader for every card type): its own text, colours (as "#rrggbb"
 * strings), counts and extra block, and the sub-items of the card types that have them. top and
 * selected are 1 for true.
 * Field tags are assigned in declaration order.
 */
public final class ContentCardInfo extends PrileLia {

    public String key = "";
    public String title = "";
    public String textColor = "";
    public String subTextColor = "";
    public String bgColor = "";
    public String summary = "";
    public String tag = "";
    public int top = 0;
    public String picUrl = "";
    public int viewCount = 0;
    public int commentCount = 0;
    public int approveCount = 0;
    public String source = "";
    public int selected = 0;
    public ContentCardExtra extra = null;
    public ArrayList<ContentCardItem> items = null;

    static ContentCardExtra cache_extra;
    static ArrayList<ContentCardItem> cache_items;

    static {
        cache_extra = new ContentCardExtra();
        cache_items = new ArrayList<ContentCardItem>();
        cache_items.add(new ContentCardItem());
    }

    public ContentCardInfo() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (key != null) {
            _os.write(key, 0);
        }
        if (title != null) {
            _os.write(title, 1);
        }
        if (textColor != null) {
            _os.write(textColor, 2);
        }
        if (subTextColor != null) {
            _os.write(subTextColor, 3);
        }
        if (bgColor != null) {
            _os.write(bgColor, 4);
        }
        if (summary != null) {
            _os.write(summary, 5);
        }
        if (tag != null) {
            _os.write(tag, 6);
        }
        _os.write(top, 7);
        if (picUrl != null) {
            _os.write(picUrl, 8);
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
        if (items != null) {
            _os.write(items, 15);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        key = _is.readString(0, false);
        title = _is.readString(1, false);
        textColor = _is.readString(2, false);
        subTextColor = _is.readString(3, false);
        bgColor = _is.readString(4, false);
        summary = _is.readString(5, false);
        tag = _is.readString(6, false);
        top = _is.read(top, 7, false);
        picUrl = _is.readString(8, false);
        viewCount = _is.read(viewCount, 9, false);
        commentCount = _is.read(commentCount, 10, false);
        approveCount = _is.read(approveCount, 11, false);
        source = _is.readString(12, false);
        selected = _is.read(selected, 13, false);
        extra = (ContentCardExtra) _is.read(cache_extra, 14, false);
        items = (ArrayList<ContentCardItem>) _is.read(cache_items, 15, false);
    }
}
