/*
 * Wraps one required list of Item at tag 0.
 */
package app.model;

import java.util.ArrayList;

public final class ItemList extends com.qq.taf.jce.PrileLia {

    public ArrayList<Item> items = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(items, 0);
    }

    static ArrayList<Item> defaultItems;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        if (null == defaultItems) {
            defaultItems = new ArrayList<Item>();
            Item item = new Item();
            defaultItems.add(item);
        }
        // The template list holds a single default Item, built once and shared, so the stream can
        // decode each element of tag 0 as an Item.
        items = (ArrayList<Item>) _is.read((Object) defaultItems, 0, true);
    }
}
