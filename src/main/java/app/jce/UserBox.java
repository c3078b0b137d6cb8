package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * Wraps one Credential under tag 0. user is null until assigned or read.
 */
public final class UserBox extends f_2
{
    public Credential user;
    static Credential _cache_user;

    public UserBox()
    {
        user = null;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(user, 0);
    }

    @Override
    public void readFrom(d_2 in)
    {
        // Created on first read and shared.
        if (_cache_user == null)
        {
            _cache_user = new Credential();
        }
        user = (Credential)in.a(_cache_user, 0, true);
    }
}
