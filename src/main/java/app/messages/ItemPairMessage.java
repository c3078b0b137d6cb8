/*
 * Holds two required lists of Item structs, items at tag 0 and extras at tag 1. Each list is
 * decoded against its own lazily built one-element template list.
 */
package app.messages;

import java.util.ArrayList;

public final class ItemPairMessage extends com.qq.taf.jce.PrileLia {

    public ArrayList<Item> items = null;
    public ArrayList<Item> extras = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(items, 0);
        _os.write(extras, 1);
    }

    static ArrayList<Item> defaultItems;
    static ArrayList<Item> defaultExtras;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        // Each template holds a single empty Item so the reader knows the element type. The lists
        // are built once and shared across instances.
        if (defaultItems == null) {
            defaultItems = new ArrayList<Item>();
            Item item = new Item();
            defaultItems.add(item); 
        }
        items = (ArrayList<Item>) _is.read((Object) defaultItems, 0, true);
        if (defaultExtras == null) {
            defaultExtras = new ArrayList<Item>();
            Item item = new Item();
            defaultExtras.add(item); 
        }
        extras = (ArrayList<Item>) _is.read((Object) defaultExtras, 1, true);
    }
}
