package app.model;

/**
 * Tags 0 to 2 must keep the same order and types in writeTo and readFrom.
 */
public final class Message2 extends com.b.b.a.f_2 {

    public int type = 0;

    public String title = "";

    public String content = "";

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(type, 0);
        _os.a(title, 1);
        _os.a(content, 2);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        type = (int) _is.a(type, 0, true);
        title = (String) _is.a(1, true);
        content = (String) _is.a(2, true);
    }
}
