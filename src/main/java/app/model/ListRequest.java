/*
 * Carries a query made of an offset, a keyword, a byte kind, a tag string and an optional list of
 * id strings, as tags 0 to 4.
 */
package app.model;

import java.util.ArrayList;

public final class ListRequest extends com.qq.taf.jce.PrileLia {

    public int offset = 0;

    public String keyword = "";

    public byte kind = 0;

    public String tag = "";

    public ArrayList<String> ids = null;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        _os.write(offset, 0);
        _os.write(keyword, 1);
        _os.write(kind, 2);
        _os.write(tag, 3);
        // Tag 4 is written only when ids is non-null, which matches its optional read.
        if (null != ids) {
            _os.write(ids, 4);
        }
    }

    static ArrayList<String> defaultIds;

    static int sequence = 0;

    static {
        // Unlike the templates in the other classes, which are built lazily, this one-element
        // String list is created when the class is initialized. That is why readFrom needs no null
        // check before using it.
        defaultIds = new ArrayList<String>();
        defaultIds.add("");
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        offset = _is.read(offset, 0, true);
        keyword = _is.readString(1, true);
        kind = _is.read(kind, 2, true);
        tag = _is.readString(3, true);
        ids = (ArrayList<String>) _is.read((Object) defaultIds, 4, false);
    }
}
