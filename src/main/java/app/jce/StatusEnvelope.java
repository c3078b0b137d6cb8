package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * status is under tag 0 and detail under tag 1. detail starts null.
 */
public final class StatusEnvelope extends f_2
{
    public int status;
    public Status detail;
    static Status _cache_detail;

    public StatusEnvelope()
    {
        status = 0;
        detail = null;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(status, 0);
        out.a(detail, 1);
    }

    @Override
    public void readFrom(d_2 in)
    {
        status = in.a(status, 0, true);
        // Created on first read and shared by all instances.
        if (_cache_detail == null)
        {
            _cache_detail = new Status();
        }
        detail = (Status)in.a(_cache_detail, 1, true);
    }
}
