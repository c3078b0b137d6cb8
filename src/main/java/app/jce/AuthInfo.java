/*
 * Encodes a nested Credential with token and nonce strings under tags 0, 1 and 2, all of which are
 * required on read.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AuthInfo extends PrileLia
{
    public Credential user;
    public String token;
    public String nonce;
    static Credential _cache_user;

    public AuthInfo()
    {
        user = null;
        token = "";
        nonce = "";
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(user, 0);
        out.write(token, 1);
        out.write(nonce, 2);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        // The shared Credential prototype is made on the first read and only tells the stream
        // which struct type to decode at tag 0.
        if (_cache_user == null)
        {
            _cache_user = new Credential();
        }
        user = (Credential)in.read(_cache_user, 0, true);
        token = in.readString(1, true);
        nonce = in.readString(2, true);
    }
}
