package app.model;

import java.util.ArrayList;

public final class Notice extends com.b.b.a.f_2 {

    public AccountInfo sender = null;

    public int kind = 0;

    public String title = "";

    public ArrayList<Integer> ids = null;

    public String body = "";

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(sender, 0);
        _os.a(kind, 1);
        _os.a(title, 2);
        // ids is always written and read with true. Only body is skipped when null.
        _os.a(ids, 3);
        if (null != body) {
            _os.a(body, 4);
        }
    }

    static AccountInfo defaultSender;

    static ArrayList<Integer> defaultIds;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        // Created on the first read and shared; passed in the sender slot for tag 0.
        if (null == defaultSender) {
            defaultSender = new AccountInfo();
        }
        sender = (AccountInfo) _is.a(defaultSender, 0, true);
        kind = (int) _is.a(kind, 1, true);
        title = (String) _is.a(2, true);
        // Holds a single 0. It is built once and shared by every Notice read.
        if (null == defaultIds) {
            defaultIds = new ArrayList<Integer>();
            defaultIds.add(0);
        }
        ids = (ArrayList<Integer>) _is.a((Object) defaultIds, 3, true);
        body = (String) _is.a(4, false);
    }
}
