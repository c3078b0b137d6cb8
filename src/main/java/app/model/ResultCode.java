package app.model;

/**
 * The single field uses tag 0 and is read back with true.
 */
public final class ResultCode extends com.b.b.a.f_2 {

    public int code = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(code, 0);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        code = (int) _is.a(code, 0, true);
    }
}
