package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;
import java.util.ArrayList;

public final class MessageInfo extends f_2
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
    public void writeTo(e_2 out)
    {
        out.a(title, 0);
        out.a(content, 1);
        out.a(type, 2);
        out.a(sender, 3);
        out.a(priority, 4);
        // tags is written only when non-null. readFrom reads tag 5 with false.
        if (tags != null)
        {
            out.a(tags, 5);
        }
    }

    @Override
    public void readFrom(d_2 in)
    {
        title = in.a(0, true);
        content = in.a(1, true);
        type = in.a(type, 2, true);
        sender = in.a(3, true);
        priority = in.a(priority, 4, true);
        if (_cache_tags == null)
        {
            // One empty string as the sample element, so the shared prototype is a one-item list
            // of String.
            _cache_tags = new ArrayList<>();
            _cache_tags.add("");
        }
        tags = (ArrayList)in.a((Object)_cache_tags, 5, false);
    }
}
