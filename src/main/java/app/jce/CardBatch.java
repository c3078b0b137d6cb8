/*
 * Carries an int count and a list of Card structs under tags 0 and 1, both required when reading.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

public final class CardBatch extends PrileLia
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
    public void writeTo(JceOutputStream out)
    {
        out.write(count, 0);
        out.write(cards, 1);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        count = in.read(count, 0, true);
        // The static list is built once with a single Card so the stream knows the element type at
        // tag 1; count is read on its own and never checked against the list size.
        if (_cache_cards == null)
        {
            _cache_cards = new ArrayList<>();
            Card card = new Card();
            _cache_cards.add(card);
        }
        cards = (ArrayList)in.read((Object)_cache_cards, 1, true);
    }
}
