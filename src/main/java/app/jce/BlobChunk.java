package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * offset is under tag 0 and data under tag 1. data is null until assigned or read.
 */
public final class BlobChunk extends f_2
{
    public int offset;
    public byte data[];
    /**
     * One-byte prototype array shared by all instances.
     */
    static byte _cache_data[] = new byte[1];

    public BlobChunk()
    {
        offset = 0;
        data = null;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(offset, 0);
        out.a(data, 1);
    }

    @Override
    public void readFrom(d_2 in)
    {
        offset = in.a(offset, 0, true);
        data = (byte[])in.a(_cache_data, 1, true);
    }

    static
    {
        _cache_data[0] = 0;
    }
}
