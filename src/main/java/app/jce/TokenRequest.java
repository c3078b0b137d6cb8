/*
 * Carries a DetailInfo struct at tag 0 and a scope string at tag 1, both required on read.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TokenRequest extends PrileLia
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
    public void writeTo(JceOutputStream out)
    {
        out.write(credentials, 0);
        out.write(scope, 1);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        // The DetailInfo prototype is created on the first read and only tells the stream which
        // struct to decode.
        if (_cache_credentials == null)
        {
            _cache_credentials = new DetailInfo();
        }
        credentials = (DetailInfo)in.read(_cache_credentials, 0, true);
        scope = in.readString(1, true);
    }
}
