package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

public final class ReplyInfo extends f_2
{
    public SimpleInfo result;
    public String message;
    static SimpleInfo _cache_result;

    public ReplyInfo()
    {
        result = null;
        message = "";
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(result, 0);
        // message is skipped when null and read from tag 1 with false. It defaults to empty, not
        // null.
        if (message != null)
        {
            out.a(message, 1);
        }
    }

    @Override
    public void readFrom(d_2 in)
    {
        if (_cache_result == null)
        {
            _cache_result = new SimpleInfo();
        }
        result = (SimpleInfo)in.a(_cache_result, 0, true);
        message = in.a(1, false);
    }
}
