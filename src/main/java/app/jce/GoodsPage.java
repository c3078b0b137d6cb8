/*
 * Holds an int total at tag 0 and a list of BusinessCardItem structs at tag 1, both written
 * unconditionally and both required on read.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

public final class GoodsPage extends PrileLia
{
    public int total;
    public ArrayList<BusinessCardItem> items;
    static ArrayList<BusinessCardItem> _cache_items;

    public GoodsPage()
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
        // The prototype list is made on the first read and holds one item only to give the stream
        // the element type for tag 1.
        if (_cache_items == null)
        {
            _cache_items = new ArrayList<>();
            BusinessCardItem businesscarditem = new BusinessCardItem();
            _cache_items.add(businesscarditem);
        }
        items = (ArrayList)in.read((Object)_cache_items, 1, true);
    }
}
