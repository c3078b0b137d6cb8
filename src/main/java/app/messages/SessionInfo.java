package app.messages;

/**
 * Two fields numbered 0 and 1. Keep each field's number the same in writeTo and readFrom.
 */
public final class SessionInfo extends com.b.b.a.f_2 {

    public HeaderInfo info = null;
    public int version = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(info, 0);
        _os.a(version, 1);
    }

    static HeaderInfo defaultInfo;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        if (defaultInfo == null) {
            defaultInfo = new HeaderInfo();
        }
        info = (HeaderInfo) _is.a(defaultInfo, 0, true);
        version = _is.a(version, 1, true);
    }
}
