package app.model;

/**
 * A single int under tag 0, read with true.
 */
public final class Heartbeat extends com.b.b.a.f_2 {

    public int seq = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(seq, 0);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        seq = (int) _is.a(seq, 0, true);
    }
}
