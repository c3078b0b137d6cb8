package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * code is under tag 0 and message under tag 1. Both are always written and read with true.
 */
public final class Ack extends f_2
{
    public int code;
    public String message;

    public Ack()
    {
        code = 0;
        message = "";
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(code, 0);
        out.a(message, 1);
    }

    @Override
    public void readFrom(d_2 in)
    {
        code = in.a(code, 0, true);
        message = in.a(1, true);
    }
}
