package app.model;

public final class Order extends com.b.b.a.f_2 {

    public int orderId = 0;

    public int status = 0;

    public String code = "";

    public String note = "";

    public int amount = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(orderId, 0);
        _os.a(status, 1);
        _os.a(code, 2);
        _os.a(note, 3);
        _os.a(amount, 4);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        orderId = (int) _is.a(orderId, 0, true);
        status = (int) _is.a(status, 1, true);
        code = (String) _is.a(2, true);
        note = (String) _is.a(3, true);
        // amount is the only field read with false, yet writeTo writes it every time. OrderPage
        // and Summary rely on the implicit no-argument constructor.
        amount = (int) _is.a(amount, 4, false);
    }
}
