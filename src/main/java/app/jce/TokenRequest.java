package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * DetailInfo is under tag 0 and scope under tag 1. credentials starts null.
 */
public final class TokenRequest extends f_2
{
    public DetailInfo credentials;
    public String scope;
    static DetailInfo _cache_credentials;

    public TokenRequest()
    {
        credentials = null;
        scope = "";
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(credentials, 0);
        out.a(scope, 1);
    }

    @Override
    public void readFrom(d_2 in)
    {
        // Created on first read and shared by all instances.
        if (_cache_credentials == null)
        {
            _cache_credentials = new DetailInfo();
        }
        credentials = (DetailInfo)in.a(_cache_credentials, 0, true);
        scope = in.a(1, true);
    }
}
