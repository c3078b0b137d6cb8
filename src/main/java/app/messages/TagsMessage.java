package app.messages;

import java.util.ArrayList;

public final class TagsMessage extends com.b.b.a.f_2 {

    public String title = "";
    public ArrayList<String> tags = null;
    public String author = "";
    public String url = "";

    /**
     * Every field is optional. Each is skipped when null and read with false.
     */
    @Override
    public void writeTo(com.b.b.a.e_2 _os) {
        if (title != null)
        _os.a(title, 0);
        if (tags != null)
        _os.a(tags, 1);
        if (author != null)
        _os.a(author, 2);
        if (url != null)
        _os.a(url, 3);

    }

    static ArrayList<String> defaultTags;

    @Override
    public void readFrom(com.b.b.a.d_2 _is) {
        title = _is.a(0, false);
        // Built once, with one empty-string element, and shared by all reads.
        if (defaultTags == null) {
            defaultTags = new ArrayList<String>();
            defaultTags.add(""); 
        }
        tags = (ArrayList<String>) _is.a((Object) defaultTags, 1, false);
        author = _is.a(2, false);
        url = _is.a(3, false);
    }
}
