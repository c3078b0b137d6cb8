package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * Two strings under tags 0 and 1. Both default to empty, never null.
 */
public final class TextPair extends f_2
{
    public String key;
    public String value;

    public TextPair()
    {
        key = "";
        value = "";
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(key, 0);
        out.a(value, 1);
    }

    @Override
    public void readFrom(d_2 in)
    {
        key = in.a(0, true);
        value = in.a(1, true);
    }
}
