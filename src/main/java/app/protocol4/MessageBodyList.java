package app.protocol4;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class MessageBodyList extends PrileLia
{
    public ArrayList<MessageBody> items = null;

    static ArrayList<MessageBody> cacheItems = new ArrayList<MessageBody>();
    static
    {
        cacheItems.add(new MessageBody());
    }

    public PrileLia newInit()
    {
        return new MessageBodyList();
    }

    public void writeTo(JceOutputStream support)
    {
        // A null list is skipped on write, which matches the optional read of tag 0 below.
        if (items != null)
            support.write(items, 0);
    }

    public void readFrom(JceInputStream support)
    {
        items = (ArrayList<MessageBody>) support.read(cacheItems, 0, false);
    }
}
