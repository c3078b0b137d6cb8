package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * Field tags are assigned in declaration order.
 */
public final class CardBatchResponse extends PrileLia {

    public int result = 0;
    public ArrayList<ActionCallback> cardList = null;

    public CardBatchResponse() {
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        _os.write(result, 0);
        if (cardList != null) {
            _os.write(cardList, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream _is) {
        result = _is.read(result, 0, false);
        cardList = (ArrayList<ActionCallback>) _is.read(cache_cardList, 1, false);
    }

    static ArrayList<ActionCallback> cache_cardList;

    static {
        cache_cardList = new ArrayList<ActionCallback>();
        cache_cardList.add(new ActionCallback());
    }
}
