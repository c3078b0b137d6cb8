package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class Notice extends f_2
{
    public int level;
    public String title;
    public String detail;

    public Notice()
    {
        level = 0;
        title = "";
        detail = "";
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(level, 0);
        out.a(title, 1);
        // detail is left out when null. readFrom reads tag 2 with false to match.
        if (detail != null)
        {
            out.a(detail, 2);
        }
    }

    @Override
    public void readFrom(d_2 in)
    {
        level = in.a(level, 0, true);
        title = in.a(1, true);
        detail = in.a(2, false);
    }
}
