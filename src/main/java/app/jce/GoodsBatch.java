/*
 * Carries an int count at tag 0 and a list of BusinessCardItem structs at tag 1, writing and
 * reading both in tag order with both required.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

public final class GoodsBatch extends PrileLia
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
    public void writeTo(JceOutputStream out)
    {
        out.write(count, 0);
        out.write(entries, 1);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        count = in.read(count, 0, true);
        // The one-item prototype list is built on the first read and reused; the stream decodes
        // each entry after its element, and count is not compared with the decoded size.
        if (_cache_entries == null)
        {
            _cache_entries = new ArrayList<>();
            BusinessCardItem businesscarditem = new BusinessCardItem();
            _cache_entries.add(businesscarditem);
        }
        entries = (ArrayList)in.read((Object)_cache_entries, 1, true);
    }
}
