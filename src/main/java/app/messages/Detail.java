package app.messages;

public final class Detail extends com.b.b.a.f_2 {

    public int code = 0;
    public String message = "";
    public int level = 0;
    public String source = "";
    public long timestamp = 0L;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(code, 0);
        if (message != null)
        _os.a(message, 1);
        _os.a(level, 2);
        if (source != null)
        _os.a(source, 3);
        _os.a(timestamp, 4);
    }

    /**
     * Only code reads with true. Message and source can be absent because writeTo skips them when
     * they are null.
     */
    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        code = _is.a(code, 0, true);
        message = _is.a(1, false);
        level = _is.a(level, 2, false);
        source = _is.a(3, false);
        timestamp = _is.a(timestamp, 4, false);
    }

}
