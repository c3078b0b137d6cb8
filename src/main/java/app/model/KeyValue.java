package app.model;

/**
 * Both tags are read with true, and writeTo writes them without null checks.
 */
public final class KeyValue extends com.b.b.a.f_2 {

    public String key = "";

    public String value = "";

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(key, 0);
        _os.a(value, 1);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        key = (String) _is.a(0, true);
        value = (String) _is.a(1, true);
    }
}
