package app.model;

import java.util.ArrayList;

public final class ListRequest extends com.b.b.a.f_2 {

    public int offset = 0;

    public String keyword = "";

    public byte kind = 0;

    public String tag = "";

    public ArrayList<String> ids = null;

    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        _os.a(offset, 0);
        _os.a(keyword, 1);
        // kind is a byte, so it goes through b rather than a; keep this pairing with the byte cast
        // in readFrom.
        _os.b(kind, 2);
        _os.a(tag, 3);
        if (null != ids) {
            _os.a(ids, 4);
        }
    }

    /**
     * Filled once in the static block with one empty string and passed when reading tag 4.
     */
    static ArrayList<String> defaultIds;

    static int sequence = 0;

    static {
        defaultIds = new ArrayList<String>();
        defaultIds.add("");
    }

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        offset = (int) _is.a(offset, 0, true);
        keyword = (String) _is.a(1, true);
        kind = (byte) _is.a(kind, 2, true);
        tag = (String) _is.a(3, true);
        ids = (ArrayList<String>) _is.a((Object) defaultIds, 4, false);
    }
}
