package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * data is null until assigned or read.
 */
public final class Blob extends f_2
{
    public byte data[];
    /**
     * One-byte prototype array shared by all instances.
     */
    static byte _cache_data[] = new byte[1];

    public Blob()
    {
        data = null;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(data, 0);
    }

    @Override
    public void readFrom(d_2 in)
    {
        data = (byte[])in.a(_cache_data, 0, true);
    }

    static
    {
        _cache_data[0] = 0;
    }
}
