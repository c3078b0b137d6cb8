/*
 * Pairs an int status at tag 0 with a Status struct at tag 1, both required when read.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class StatusEnvelope extends PrileLia
{
    public int status;
    public Status detail;
    static Status _cache_detail;

    public StatusEnvelope()
    {
        status = 0;
        detail = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(status, 0);
        out.write(detail, 1);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        status = in.read(status, 0, true);
        // The Status prototype is made on the first read and shared by all instances as the type
        // template.
        if (_cache_detail == null)
        {
            _cache_detail = new Status();
        }
        detail = (Status)in.read(_cache_detail, 1, true);
    }
}
