/*
 * Holds start, end and step ints at tags 0, 1 and 2.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class PageRange extends PrileLia
{
    public int start;
    public int end;
    public int step;

    public PageRange()
    {
        start = 0;
        end = 0;
        step = 0;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(start, 0);
        out.write(end, 1);
        out.write(step, 2);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        start = in.read(start, 0, true);
        end = in.read(end, 1, true);
        // Tag 2 is optional: when absent the stream returns the passed value, so step keeps its
        // current value, 0 on a fresh object.
        step = in.read(step, 2, false);
    }
}
