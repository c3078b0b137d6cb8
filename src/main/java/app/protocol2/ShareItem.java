/*
 * Nested JCE record with a long timestamp at tag 0 and a label string at tag 1, both read as
 * optional. It is embedded by the other share records.
 */
package app.protocol2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ShareItem extends PrileLia
{

    public String label;
    public long timestamp;

    public ShareItem()
    {
        timestamp = 0L;
        label = "";
    }

    public ShareItem(long l, String s)
    {
        timestamp = 0L;
        label = "";
        timestamp = l;
        label = s;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(timestamp, 0);
        // A null label is not written, so a reader finds tag 1 absent.
        if(label != null)
            jceoutputstream.write(label, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        timestamp = jceinputstream.read(timestamp, 0, false);
        label = jceinputstream.readString(1, false);
    }
}
