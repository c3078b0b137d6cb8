/*
 * Wraps one byte array under tag 0; readFrom passes a static one-byte array so the stream decodes
 * tag 0 as bytes, and data stays null until read or set.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class Blob extends PrileLia
{
    public byte data[];
    static byte _cache_data[] = new byte[1];

    public Blob()
    {
        data = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(data, 0);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        data = in.read(_cache_data, 0, true);
    }

    static
    {
        _cache_data[0] = 0;
    }
}
