/*
 * Pairs a required AccountInfo header at tag 0 with a required Body at tag 1; both prototypes are
 * created when the class loads and only tell the stream which struct types to decode.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class Packet extends PrileLia
{
    public AccountInfo header;
    public Body body;
    static AccountInfo _cache_header = new AccountInfo();
    static Body _cache_body = new Body();

    public Packet()
    {
        header = null;
        body = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(header, 0);
        out.write(body, 1);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        header = (AccountInfo)in.read(_cache_header, 0, true);
        body = (Body)in.read(_cache_body, 1, true);
    }
}
