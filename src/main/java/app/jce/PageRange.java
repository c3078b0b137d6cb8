package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * Three ints under tags 0 to 2, all defaulting to 0.
 */
public final class PageRange extends f_2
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
    public void writeTo(e_2 out)
    {
        out.a(start, 0);
        out.a(end, 1);
        out.a(step, 2);
    }

    @Override
    public void readFrom(d_2 in)
    {
        start = in.a(start, 0, true);
        end = in.a(end, 1, true);
        // step is the only field read with false, though writeTo always writes it.
        step = in.a(step, 2, false);
    }
}
