package app.messages;

public final class Dimensions extends com.b.b.a.f_2 {

    public int width = 0;
    public int height = 0;
    public int depth = 0;
    public int rotation = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(width, 0);
        _os.a(height, 1);
        _os.a(depth, 2);
        _os.a(rotation, 3);
    }

    /**
     * Rotation (3) reads with false while the other three read with true, though writeTo writes
     * all four.
     */
    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        width = _is.a(width, 0, true);
        height = _is.a(height, 1, true);
        depth = _is.a(depth, 2, true);
        rotation = _is.a(rotation, 3, false);
    }
}
