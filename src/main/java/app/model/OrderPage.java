/*
 * Holds a page number and a page size as required tags 0 and 1, plus an optional list of Order at
 * tag 2.
 */
package app.model;

import java.util.ArrayList;

public final class OrderPage extends com.qq.taf.jce.PrileLia {

    public int page = 0;

    public int size = 0;

    public ArrayList<Order> orders = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(page, 0);
        _os.write(size, 1);
        // Leaving orders null omits tag 2 entirely, and readFrom accepts that because it reads the
        // tag as optional.
        if (null != orders) {
            _os.write(orders, 2);
        }
    }

    static ArrayList<Order> defaultOrders;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        page = _is.read(page, 0, true);
        size = _is.read(size, 1, true);
        if (null == defaultOrders) {
            defaultOrders = new ArrayList<Order>();
            Order order = new Order();
            defaultOrders.add(order);
        }
        // The shared single-Order template is built on the first read and lets the stream decode
        // each element as an Order.
        orders = (ArrayList<Order>) _is.read((Object) defaultOrders, 2, false);
    }
}
