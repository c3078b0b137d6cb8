package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.ArrayList;

/**
 * count is under tag 0 and cards under tag 1, in both methods.
 */
public final class CardBatch extends f_2
{
    public int count;
    public ArrayList<Card> cards;
    static ArrayList<Card> _cache_cards;

    public CardBatch()
    {
        count = 0;
        cards = null;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(count, 0);
        out.a(cards, 1);
    }

    @Override
    public void readFrom(d_2 in)
    {
        count = in.a(count, 0, true);
        // Built once and shared. It holds one sample Card, so the prototype is never empty.
        if (_cache_cards == null)
        {
            _cache_cards = new ArrayList<>();
            Card card = new Card();
            _cache_cards.add(card);
        }
        cards = (ArrayList)in.a((Object)_cache_cards, 1, true);
    }
}
