package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The cards of one list and the list's time stamp.
 * Field tags are assigned in declaration order.
 */
public final class NewsDetailResponse extends PrileLia {

    public String timeStamp = "";
    public ArrayList<GroupInfo> cards = null;

    public NewsDetailResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (timeStamp != null) {
            _os.write(timeStamp, 0);
        }
        if (cards != null) {
            _os.write(cards, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        timeStamp = _is.readString(0, false);
        cards = (ArrayList<GroupInfo>) _is.read(cache_cards, 1, false);
    }

    static ArrayList<GroupInfo> cache_cards;

    static {
        cache_cards = new ArrayList<GroupInfo>();
        cache_cards.add(new GroupInfo());
    }
}
