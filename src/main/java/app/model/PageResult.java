package app.model;

import java.util.ArrayList;

public final class PageResult extends com.b.b.a.f_2 {

    public ArrayList<KeyValue> items = null;

    public int total = 0;

    public int page = 0;

    public int pageSize = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(items, 0);
        _os.a(total, 1);
        _os.a(page, 2);
        _os.a(pageSize, 3);
    }

    static ArrayList<KeyValue> defaultItems;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        // Created on the first read with one default KeyValue, then shared by every later
        // PageResult read.
        if (null == defaultItems) {
            defaultItems = new ArrayList<KeyValue>();
            KeyValue item = new KeyValue();
            defaultItems.add(item);
        }
        items = (ArrayList<KeyValue>) _is.a((Object) defaultItems, 0, true);
        total = (int) _is.a(total, 1, true);
        // page and pageSize are read with false, although writeTo always writes them.
        page = (int) _is.a(page, 2, false);
        pageSize = (int) _is.a(pageSize, 3, false);
    }
}
