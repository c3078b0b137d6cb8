/*
 * Wraps a list of BwEntry values sent under required JCE tag 0.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ItemListHolder extends PrileLia {    public ArrayList<BwEntry> items;

    public ItemListHolder()
    {
        items = null;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(items, 0);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        items = (ArrayList)jceinputstream.read(defaultItems, 0, true);
    }

    /**
     * Template list holding one BwEntry, so the decoder knows what type each element of tag 0 is.
     */
    static ArrayList<BwEntry> defaultItems;

    static 
    {
        defaultItems = new ArrayList<>();
        BwEntry bwentry = new BwEntry();
        defaultItems.add(bwentry);
    }
}
