package app.prilelia;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * One page of recommend cards, whether another page follows and where it starts.
 * Field tags are assigned in declaration order.
 */
public final class CardResponse extends PrileLia {

    public int retCode = 0;
    public ArrayList<CardItem> cards = null;
    public boolean hasNextPage = false;
    public int nextBeginPos = 0;

    public CardResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(retCode, 0);
        if (cards != null) {
            _os.write(cards, 1);
        }
        _os.write(hasNextPage, 2);
        _os.write(nextBeginPos, 3);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        retCode = _is.read(retCode, 0, false);
        cards = (ArrayList<CardItem>) _is.read(cache_cards, 1, false);
        hasNextPage = _is.read(hasNextPage, 2, false);
        nextBeginPos = _is.read(nextBeginPos, 3, false);
    }

    static ArrayList<CardItem> cache_cards;

    static {
        cache_cards = new ArrayList<CardItem>();
        cache_cards.add(new CardItem());
    }
}
