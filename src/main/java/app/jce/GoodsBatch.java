package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.ArrayList;

/**
 * count is under tag 0 and entries under tag 1, in both writeTo and readFrom.
 */
public final class GoodsBatch extends f_2
{
    public int count;
    public ArrayList<BusinessCardItem> entries;
    static ArrayList<BusinessCardItem> _cache_entries;

    public GoodsBatch()
    {
        count = 0;
        entries = null;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(count, 0);
        out.a(entries, 1);
    }

    @Override
    public void readFrom(d_2 in)
    {
        count = in.a(count, 0, true);
        // Built once and shared by all instances. It holds one sample BusinessCardItem, so the
        // prototype is never empty.
        if (_cache_entries == null)
        {
            _cache_entries = new ArrayList<>();
            BusinessCardItem businesscarditem = new BusinessCardItem();
            _cache_entries.add(businesscarditem);
        }
        entries = (ArrayList)in.a((Object)_cache_entries, 1, true);
    }
}
