package app.model;

/**
 * Five ints use tags 0 to 4, all read with true. Layout builds its default list from a plain
 * Range.
 */
public final class Range extends com.b.b.a.f_2 {

    public int left = 0;

    public int top = 0;

    public int right = 0;

    public int bottom = 0;

    public int depth = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(left, 0);
        _os.a(top, 1);
        _os.a(right, 2);
        _os.a(bottom, 3);
        _os.a(depth, 4);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        left = (int) _is.a(left, 0, true);
        top = (int) _is.a(top, 1, true);
        right = (int) _is.a(right, 2, true);
        bottom = (int) _is.a(bottom, 3, true);
        depth = (int) _is.a(depth, 4, true);
    }
}
