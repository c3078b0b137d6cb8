/*
 * Carries an int total at tag 0 and a list of PingRequest structs at tag 1, both required when
 * reading.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

public final class RecordPage extends PrileLia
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
    public void writeTo(JceOutputStream out)
    {
        out.write(total, 0);
        out.write(items, 1);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        total = in.read(total, 0, true);
        // The prototype list is built on the first read with one PingRequest so the stream knows
        // the element type; total is not checked against the decoded list size.
        if (_cache_items == null)
        {
            _cache_items = new ArrayList<>();
            PingRequest pingrequest = new PingRequest();
            _cache_items.add(pingrequest);
        }
        items = (ArrayList)in.read((Object)_cache_items, 1, true);
    }
}
