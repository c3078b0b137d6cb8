/*
 * Carries a required SimpleInfo result at tag 0 and an optional message string at tag 1.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ReplyInfo extends PrileLia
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
    public void writeTo(JceOutputStream out)
    {
        out.write(result, 0);
        // The message is written only when non-null, and readFrom reads tag 1 as optional; the
        // SimpleInfo prototype used for tag 0 is created on the first read.
        if (message != null)
        {
            out.write(message, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        if (_cache_result == null)
        {
            _cache_result = new SimpleInfo();
        }
        result = (SimpleInfo)in.read(_cache_result, 0, true);
        message = in.readString(1, false);
    }
}
