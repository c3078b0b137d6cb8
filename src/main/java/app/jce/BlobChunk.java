/*
 * Holds an int offset at tag 0 and a byte array at tag 1, both required when reading.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class BlobChunk extends PrileLia
{
    public int offset;
    public byte data[];
    static byte _cache_data[] = new byte[1];

    public BlobChunk()
    {
        offset = 0;
        data = null;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(offset, 0);
        out.write(data, 1);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        offset = in.read(offset, 0, true);
        // The static one-byte array is only a type hint; data receives the array decoded from the
        // stream.
        data = in.read(_cache_data, 1, true);
    }

    static
    {
        _cache_data[0] = 0;
    }
}
