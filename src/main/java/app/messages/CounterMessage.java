package app.messages;

public final class CounterMessage extends com.b.b.a.f_2 {

    public int count = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(count, 0);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        // Field 0 is always written and is read with true.
        count = _is.a(count, 0, true);
    }
}
