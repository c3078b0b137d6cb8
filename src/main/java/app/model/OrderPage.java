package app.model;

import java.util.ArrayList;

public final class OrderPage extends com.b.b.a.f_2 {

    public int page = 0;

    public int size = 0;

    public ArrayList<Order> orders = null;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(page, 0);
        _os.a(size, 1);
        // orders is skipped when null and read with false, while page and size are always written.
        if (null != orders) {
            _os.a(orders, 2);
        }
    }

    static ArrayList<Order> defaultOrders;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        page = (int) _is.a(page, 0, true);
        size = (int) _is.a(size, 1, true);
        // Built once with one default Order and then reused by every OrderPage read.
        if (null == defaultOrders) {
            defaultOrders = new ArrayList<Order>();
            Order order = new Order();
            defaultOrders.add(order);
        }
        orders = (ArrayList<Order>) _is.a((Object) defaultOrders, 2, false);
    }
}
