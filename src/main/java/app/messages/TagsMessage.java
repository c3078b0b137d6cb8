/*
 * Encodes four optional fields at tags 0 to 3: title, a list of tag strings, author and url.
 * writeTo omits any that are null, so every read is optional.
 */
package app.messages;

import java.util.ArrayList;

public final class TagsMessage extends com.qq.taf.jce.PrileLia {

    public String title = "";
    public ArrayList<String> tags = null;
    public String author = "";
    public String url = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream _os) {
        if (title != null)
        _os.write(title, 0);
        if (tags != null)
        _os.write(tags, 1);
        if (author != null)
        _os.write(author, 2);
        if (url != null)
        _os.write(url, 3);

    }

    static ArrayList<String> defaultTags;

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream _is) {
        title = _is.readString(0, false);
        // The one-element list holding an empty string is built once and tells the list read that
        // entries are strings.
        if (defaultTags == null) {
            defaultTags = new ArrayList<String>();
            defaultTags.add(""); 
        }
        tags = (ArrayList<String>) _is.read((Object) defaultTags, 1, false);
        author = _is.readString(2, false);
        url = _is.readString(3, false);
    }
}
