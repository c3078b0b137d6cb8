package app.messages;

import java.util.ArrayList;

public final class ItemPairMessage extends com.b.b.a.f_2 {

    public ArrayList<Item> items = null;
    public ArrayList<Item> extras = null;

    /**
     * Neither list has a null check. Both are read with true.
     */
    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(items, 0);
        _os.a(extras, 1);
    }

    static ArrayList<Item> defaultItems;
    static ArrayList<Item> defaultExtras;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        // Each shared default list holds one new Item and is built on the first read. Items and
        // extras have separate defaults.
        if (defaultItems == null) {
            defaultItems = new ArrayList<Item>();
            Item item = new Item();
            defaultItems.add(item); 
        }
        items = (ArrayList<Item>) _is.a((Object) defaultItems, 0, true);
        if (defaultExtras == null) {
            defaultExtras = new ArrayList<Item>();
            Item item = new Item();
            defaultExtras.add(item); 
        }
        extras = (ArrayList<Item>) _is.a((Object) defaultExtras, 1, true);
    }
}
