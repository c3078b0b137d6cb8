package app.messages;

public final class ColorValue extends com.b.b.a.f_2 {

    public int red = 0;
    public int green = 0;
    public int blue = 0;

    /**
     * Three int fields numbered 0 to 2, all written and then read with true.
     */
    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(red, 0);
        _os.a(green, 1);
        _os.a(blue, 2);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        red = _is.a(red, 0, true);
        green = _is.a(green, 1, true);
        blue = _is.a(blue, 2, true);
    }
}
