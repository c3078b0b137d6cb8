package app.model;

import java.util.ArrayList;

public final class ItemList extends com.b.b.a.f_2 {

    public ArrayList<Item> items = null;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(items, 0);
    }

    static ArrayList<Item> defaultItems;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        // The one-element default list is created on the first read and reused by all later reads.
        if (null == defaultItems) {
            defaultItems = new ArrayList<Item>();
            Item item = new Item();
            defaultItems.add(item);
        }
        items = (ArrayList<Item>) _is.a((Object) defaultItems, 0, true);
    }
}
