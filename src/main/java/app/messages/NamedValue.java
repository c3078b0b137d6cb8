package app.messages;

public final class NamedValue extends com.b.b.a.f_2 {

    public int code = 0;
    public String value = "";

    /**
     * Value has no null check, unlike the optional strings in Summary.
     */
    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(code, 0);
        _os.a(value, 1);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        code = _is.a(code, 0, true);
        value = _is.a(1, true);
    }
}
