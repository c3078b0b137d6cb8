/*
 * Wraps a single Credential struct at tag 0, required on read, using a Credential prototype that
 * the first readFrom creates and every instance then shares as its type template.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class UserBox extends PrileLia
{
    public Credential user;
    static Credential _cache_user;

    public UserBox()
    {
        user = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(user, 0);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        if (_cache_user == null)
        {
            _cache_user = new Credential();
        }
        user = (Credential)in.read(_cache_user, 0, true);
    }
}
