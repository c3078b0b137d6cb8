/*
 * Carries a required list of CompositeRequest structs under tag 0.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

public final class EntryList extends PrileLia
{
    public ArrayList<CompositeRequest> items;
    static ArrayList<CompositeRequest> _cache_items;

    public EntryList()
    {
        items = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(items, 0);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        items = (ArrayList)in.read((Object)_cache_items, 0, true);
    }

    /**
     * This prototype is created when the class loads, so it already exists before any readFrom
     * call; its single element sets the list's element type.
     */
    static 
    {
        _cache_items = new ArrayList<>();
        CompositeRequest compositerequest = new CompositeRequest();
        _cache_items.add(compositerequest);
    }
}
