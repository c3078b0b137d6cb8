/*
 * Encodes a message as title, content, type, sender and priority at tags 0 to 4, all required on
 * read, plus an optional list of tag strings at tag 5.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import java.util.ArrayList;

public final class MessageInfo extends PrileLia
{
    public String title;
    public String content;
    public int type;
    public String sender;
    public int priority;
    public ArrayList<String> tags;
    static ArrayList<String> _cache_tags;

    public MessageInfo()
    {
        title = "";
        content = "";
        type = 0;
        sender = "";
        priority = 0;
        tags = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(title, 0);
        out.write(content, 1);
        out.write(type, 2);
        out.write(sender, 3);
        out.write(priority, 4);
        // The list is written only when non-null, matching the optional read of tag 5.
        if (tags != null)
        {
            out.write(tags, 5);
        }
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        title = in.readString(0, true);
        content = in.readString(1, true);
        type = in.read(type, 2, true);
        sender = in.readString(3, true);
        priority = in.read(priority, 4, true);
        // The prototype list holds one empty string so the stream decodes tag 5 as a list of
        // Strings; it is built on the first read and shared.
        if (_cache_tags == null)
        {
            _cache_tags = new ArrayList<>();
            _cache_tags.add("");
        }
        tags = (ArrayList)in.read((Object)_cache_tags, 5, false);
    }
}
