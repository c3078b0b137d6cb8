package app.messages;

public final class RecordMessage extends com.b.b.a.f_2 {

    public int priority = 0;
    public HeaderInfo ref = null;
    public String label = "";

    /**
     * Priority and ref are always written. Label is written only when non-null and reads with
     * false.
     */
    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(priority, 0);
        _os.a(ref, 1);
        if (label != null)
        _os.a(label, 2);
    }

    static HeaderInfo defaultRef;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        priority = _is.a(priority, 0, true);
        if (defaultRef == null) {
            defaultRef = new HeaderInfo();
        }
        ref = (HeaderInfo) _is.a(defaultRef, 1, true);
        label = _is.a(2, false);
    }
}
