package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * header is under tag 0 and body under tag 1. Both are read with true.
 */
public final class Packet extends f_2
{
    public AccountInfo header;
    public Body body;
    /**
     * Both prototypes are created at class load and shared by all instances.
     */
    static AccountInfo _cache_header = new AccountInfo();
    static Body _cache_body = new Body();

    public Packet()
    {
        header = null;
        body = null;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(header, 0);
        out.a(body, 1);
    }

    @Override
    public void readFrom(d_2 in)
    {
        header = (AccountInfo)in.a(_cache_header, 0, true);
        body = (Body)in.a(_cache_body, 1, true);
    }
}
