/*
 * Encodes a nested Credential with ticket and device strings under tags 0, 1 and 2, each required
 * when read back.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class LoginInfo extends PrileLia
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
    public void writeTo(JceOutputStream out)
    {
        out.write(user, 0);
        out.write(ticket, 1);
        out.write(device, 2);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        // A shared Credential prototype is created on the first read and only selects the struct
        // type for tag 0.
        if (_cache_user == null)
        {
            _cache_user = new Credential();
        }
        user = (Credential)in.read(_cache_user, 0, true);
        ticket = in.readString(1, true);
        device = in.readString(2, true);
    }
}
