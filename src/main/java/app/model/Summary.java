/*
 * Holds a year, a month and a day as required tags 0 to 2, plus an optional list of Order at tag
 * 3.
 */
package app.model;

import java.util.ArrayList;

public final class Summary extends com.qq.taf.jce.PrileLia {

    public int year = 0;

    public int month = 0;

    public int day = 0;

    public ArrayList<Order> items = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(year, 0);
        _os.write(month, 1);
        _os.write(day, 2);
        // A null items list is not written, and readFrom accepts its absence.
        if (null != items) {
            _os.write(items, 3);
        }
    }

    static ArrayList<Order> defaultItems;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        year = _is.read(year, 0, true);
        month = _is.read(month, 1, true);
        day = _is.read(day, 2, true);
        if (null == defaultItems) {
            defaultItems = new ArrayList<Order>();
            Order order = new Order();
            defaultItems.add(order);
        }
        // The shared one-Order template is built on the first read and has the same shape
        // OrderPage uses to decode its list.
        items = (ArrayList<Order>) _is.read((Object) defaultItems, 3, false);
    }
}
