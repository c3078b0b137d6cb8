package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * The card list of a business: list id, time stamp and cards.
 * Field tags are assigned in declaration order.
 */
public final class NewsCardListResponse extends PrileLia {

    public long id = 0L;
    public String timeStamp = "";
    public ArrayList<GroupInfo> cards = null;

    public NewsCardListResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(id, 0);
        if (timeStamp != null) {
            _os.write(timeStamp, 1);
        }
        if (cards != null) {
            _os.write(cards, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        id = _is.read(id, 0, false);
        timeStamp = _is.readString(1, false);
        cards = (ArrayList<GroupInfo>) _is.read(cache_cards, 2, false);
    }

    static ArrayList<GroupInfo> cache_cards;

    static {
        cache_cards = new ArrayList<GroupInfo>();
        cache_cards.add(new GroupInfo());
    }
}
