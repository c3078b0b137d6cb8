package app.messages;

public final class Item extends com.b.b.a.f_2 {

    public String name = "";
    public int count = 0;
    public long timestamp = 0L;
    public String label = "";

    /**
     * No null checks here. Name and label start as empty strings, and all four fields read with
     * true.
     */
    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(name, 0);
        _os.a(count, 1);
        _os.a(timestamp, 2);
        _os.a(label, 3);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        name = _is.a(0, true);
        count = _is.a(count, 1, true);
        timestamp = _is.a(timestamp, 2, true);
        label = _is.a(3, true);
    }
}
