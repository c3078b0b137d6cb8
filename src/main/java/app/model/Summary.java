package app.model;

import java.util.ArrayList;

public final class Summary extends com.b.b.a.f_2 {

    public int year = 0;

    public int month = 0;

    public int day = 0;

    public ArrayList<Order> items = null;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(year, 0);
        _os.a(month, 1);
        _os.a(day, 2);
        // items is skipped when null and read with false, while year, month and day are always
        // written.
        if (null != items) {
            _os.a(items, 3);
        }
    }

    static ArrayList<Order> defaultItems;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        year = (int) _is.a(year, 0, true);
        month = (int) _is.a(month, 1, true);
        day = (int) _is.a(day, 2, true);
        // Built once with one default Order and shared across reads of tag 3.
        if (null == defaultItems) {
            defaultItems = new ArrayList<Order>();
            Order order = new Order();
            defaultItems.add(order);
        }
        items = (ArrayList<Order>) _is.a((Object) defaultItems, 3, false);
    }
}
