package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Reply of one page of the news card feed (command 7133): the cards, the feed key for the next request and the comment/approve switches.
 * Field tags are assigned in declaration order.
 */
public final class ContentListResponse extends PrileLia {

    public ArrayList<RawContentItem> items = null;
    public String key = "";
    public boolean commentSwitch = false;
    public boolean approveSwitch = false;

    static ArrayList<RawContentItem> cache_items;

    static {
        cache_items = new ArrayList<RawContentItem>();
        cache_items.add(new RawContentItem());
    }

    public ContentListResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (items != null) {
            _os.write(items, 0);
        }
        if (key != null) {
            _os.write(key, 1);
        }
        _os.write(commentSwitch, 2);
        _os.write(approveSwitch, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        items = (ArrayList<RawContentItem>) _is.read(cache_items, 0, false);
        key = _is.readString(1, false);
        commentSwitch = _is.read(commentSwitch, 2, false);
        approveSwitch = _is.read(approveSwitch, 3, false);
    }
}
