/*
 * Pairs an int type at tag 0 with a BodyInfo struct at tag 1, both required on read; the BodyInfo
 * prototype is created at class load and only selects the struct type to decode.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class Envelope extends PrileLia
{
    public int type;
    public BodyInfo payload;
    static BodyInfo _cache_payload = new BodyInfo();

    public Envelope()
    {
        type = 0;
        payload = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(type, 0);
        out.write(payload, 1);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        type = in.read(type, 0, true);
        payload = (BodyInfo)in.read(_cache_payload, 1, true);
    }
}
