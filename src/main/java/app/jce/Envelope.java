package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * type is under tag 0 and payload under tag 1. payload is null until assigned or read.
 */
public final class Envelope extends f_2
{
    public int type;
    public BodyInfo payload;
    /**
     * Created at class load and shared.
     */
    static BodyInfo _cache_payload = new BodyInfo();

    public Envelope()
    {
        type = 0;
        payload = null;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(type, 0);
        out.a(payload, 1);
    }

    @Override
    public void readFrom(d_2 in)
    {
        type = in.a(type, 0, true);
        payload = (BodyInfo)in.a(_cache_payload, 1, true);
    }
}
