package app.model;

/**
 * Tags 0 to 8 in writeTo and readFrom must stay paired. Changing a tag number or field type on one
 * side only breaks the other side.
 */
public final class SessionInfo extends com.b.b.a.f_2 {

    public int type = 0;

    public int channel = 0;

    // s16
    public short level = 0;

    public String name = "";

    public String key = "";

    public int size = 0;

    public int count = 0;

    public String extra = "";

    public String remark = "";

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(type, 0);
        _os.a(channel, 1);
        _os.a(level, 2);
        _os.a(name, 3);
        _os.a(key, 4);
        _os.a(size, 5);
        _os.a(count, 6);
        // Only extra and remark are skipped when null, and they are the only fields readFrom reads
        // with false.
        if (null != extra) {
            _os.a(extra, 7);
        }
        if (null != remark) {
            _os.a(remark, 8);
        }
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        type = (int) _is.a(type, 0, true);
        channel = (int) _is.a(channel, 1, true);
        level = (short) _is.a(level, 2, true);
        name = (String) _is.a(3, true);
        key = (String) _is.a(4, true);
        size = (int) _is.a(size, 5, true);
        count = (int) _is.a(count, 6, true);
        extra = (String) _is.a(7, false);
        remark = (String) _is.a(8, false);
    }
}
