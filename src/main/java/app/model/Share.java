package app.model;

public final class Share extends com.b.b.a.f_2 {

    public AccountInfo owner = null;

    public String url = "";

    public int ttl = 0;

    public int expire = 0;

    public String note = "";

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(owner, 0);
        _os.a(url, 1);
        _os.a(ttl, 2);
        _os.a(expire, 3);
        // note is the only optional field: writeTo skips it when null and readFrom reads it with
        // false.
        if (null != note) {
            _os.a(note, 4);
        }
    }

    static AccountInfo defaultOwner;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        // Created on the first read and shared by all instances; passed in the owner slot for tag
        // 0.
        if (null == defaultOwner) {
            defaultOwner = new AccountInfo();
        }
        owner = (AccountInfo) _is.a(defaultOwner, 0, true);
        url = (String) _is.a(1, true);
        ttl = (int) _is.a(ttl, 2, true);
        expire = (int) _is.a(expire, 3, true);
        note = (String) _is.a(4, false);
    }
}
