package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * Same tags 0 and 1 as Packet, plus signature under tag 2 and flags under tag 3. All four are read
 * with true.
 */
public final class SignedPacket extends f_2
{
    public AccountInfo header;
    public Body body;
    public String signature;
    public int flags;
    /**
     * Created at class load and shared by all instances.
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
    public void writeTo(e_2 out)
    {
        out.a(header, 0);
        out.a(body, 1);
        out.a(signature, 2);
        out.a(flags, 3);
    }

    @Override
    public void readFrom(d_2 in)
    {
        header = (AccountInfo)in.a(_cache_header, 0, true);
        body = (Body)in.a(_cache_body, 1, true);
        signature = in.a(2, true);
        flags = in.a(flags, 3, true);
    }
}
