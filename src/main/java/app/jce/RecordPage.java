package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.ArrayList;

/**
 * total is under tag 0, and items holds PingRequest under tag 1.
 */
public final class RecordPage extends f_2
{
    public int total;
    public ArrayList<PingRequest> items;
    static ArrayList<PingRequest> _cache_items;

    public RecordPage()
    {
        total = 0;
        items = null;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(total, 0);
        out.a(items, 1);
    }

    @Override
    public void readFrom(d_2 in)
    {
        total = in.a(total, 0, true);
        // Built once and shared. It holds one sample PingRequest, so the prototype is never empty.
        if (_cache_items == null)
        {
            _cache_items = new ArrayList<>();
            PingRequest pingrequest = new PingRequest();
            _cache_items.add(pingrequest);
        }
        items = (ArrayList)in.a((Object)_cache_items, 1, true);
    }
}
