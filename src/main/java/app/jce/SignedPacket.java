/*
 * Extends the header-and-body layout with a signature string at tag 2 and int flags at tag 3; all
 * four tags are written unconditionally and required on read.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class SignedPacket extends PrileLia
{
    public AccountInfo header;
    public Body body;
    public String signature;
    public int flags;
    /**
     * Both prototypes are built when the class loads and serve only as type templates for tags 0
     * and 1.
     */
    static AccountInfo _cache_header = new AccountInfo();
    static Body _cache_body = new Body();

    public SignedPacket()
    {
        header = null;
        body = null;
        signature = "";
        flags = 0;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(header, 0);
        out.write(body, 1);
        out.write(signature, 2);
        out.write(flags, 3);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        header = (AccountInfo)in.read(_cache_header, 0, true);
        body = (Body)in.read(_cache_body, 1, true);
        signature = in.readString(2, true);
        flags = in.read(flags, 3, true);
    }
}
