package app.protocol4;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class BundleList extends PrileLia
{
    public ArrayList<KeyValueBundle> items = null;

    /**
     * Single-element prototype list that tells the Jce reader which element type to decode for
     * items.
     */
    static ArrayList<KeyValueBundle> cacheItems = new ArrayList<KeyValueBundle>();
    static
    {
        cacheItems.add(new KeyValueBundle());
    }

    public PrileLia newInit()
    {
        return new BundleList();
    }

    /**
     * Unlike MessageBodyList, this writes items without a null check.
     */
    public void writeTo(JceOutputStream support)
    {
        support.write(items, 0);
    }

    /**
     * Tag 0 is read as required, so a stream that lacks it fails to decode.
     */
    public void readFrom(JceInputStream support)
    {
        items = (ArrayList<KeyValueBundle>) support.read(cacheItems, 0, true);
    }
}
