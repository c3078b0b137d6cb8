package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.ArrayList;

public final class EntryList extends f_2
{
    public ArrayList<CompositeRequest> items;
    static ArrayList<CompositeRequest> _cache_items;

    public EntryList()
    {
        items = null;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(items, 0);
    }

    @Override
    public void readFrom(d_2 in)
    {
        items = (ArrayList)in.a((Object)_cache_items, 0, true);
    }

    /**
     * Runs at class load, so the prototype exists before any readFrom, unlike the caches built on
     * first read elsewhere.
     */
    static 
    {
        _cache_items = new ArrayList<>();
        CompositeRequest compositerequest = new CompositeRequest();
        _cache_items.add(compositerequest);
    }
}
