package app.messages;

public final class Summary extends com.b.b.a.f_2 {

    public int id = 0;
    public String label = "";
    public String note = "";
    public String tag = "";

    /**
     * Only id is always written. The three strings are skipped when null and read with false.
     */
    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(id, 0);
        if (label != null)
        _os.a(label, 1);
        if (note != null)
        _os.a(note, 2);
        if (tag != null)
        _os.a(tag, 3);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        id = _is.a(id, 0, true);
        label = _is.a(1, false);
        note = _is.a(2, false);
        tag = _is.a(3, false);
    }
}
