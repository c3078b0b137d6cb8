/*
 * Holds an order id, a status, a code, a note and an amount as tags 0 to 4.
 */
package app.model;

public final class Order extends com.qq.taf.jce.PrileLia {

    public int orderId = 0;

    public int status = 0;

    public String code = "";

    public String note = "";

    public int amount = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(orderId, 0);
        _os.write(status, 1);
        _os.write(code, 2);
        _os.write(note, 3);
        // amount is always written, but readFrom treats tag 4 as optional. When it is absent the
        // field keeps its prior value, which is 0 on a fresh Order.
        _os.write(amount, 4);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        orderId = _is.read(orderId, 0, true);
        status = _is.read(status, 1, true);
        code = _is.readString(2, true);
        note = _is.readString(3, true);
        amount = _is.read(amount, 4, false);
    }
}
