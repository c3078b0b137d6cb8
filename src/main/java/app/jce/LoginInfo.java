package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * The tags 0 to 2 in writeTo and readFrom must stay matched. user starts null.
 */
public final class LoginInfo extends f_2
{
    public Credential user;
    public String ticket;
    public String device;
    static Credential _cache_user;

    public LoginInfo()
    {
        user = null;
        ticket = "";
        device = "";
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(user, 0);
        out.a(ticket, 1);
        out.a(device, 2);
    }

    @Override
    public void readFrom(d_2 in)
    {
        // Created on first read, then shared by every LoginInfo.
        if (_cache_user == null)
        {
            _cache_user = new Credential();
        }
        user = (Credential)in.a(_cache_user, 0, true);
        ticket = in.a(1, true);
        device = in.a(2, true);
    }
}
