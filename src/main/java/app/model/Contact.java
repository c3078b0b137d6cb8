package app.model;

public final class Contact extends com.b.b.a.f_2 {

    public String name = "";

    public String phone = "";

    public String email = "";

    public String address = "";

    public String remark = "";

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(name, 0);
        _os.a(phone, 1);
        _os.a(email, 2);
        _os.a(address, 3);
        _os.a(remark, 4);
    }

    /**
     * All five tags are read with true, and writeTo writes each one without a null check, so none
     * is treated as optional here.
     */
    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        name = (String) _is.a(0, true);
        phone = (String) _is.a(1, true);
        email = (String) _is.a(2, true);
        address = (String) _is.a(3, true);
        remark = (String) _is.a(4, true);
    }
}
