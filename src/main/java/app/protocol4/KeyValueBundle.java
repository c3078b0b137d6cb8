package app.protocol4;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

public final class KeyValueBundle extends PrileLia
{
    public byte[] data = null;

    public Map<Integer, Integer> extras = null;

    public int code = 0;

    public int count = 0;

    /**
     * The one-byte and one-entry prototypes tell the Jce reader which types to decode for tags 0
     * and 1.
     */
    static byte[] cacheData;
    static
    {
        cacheData = new byte[1];
        cacheData[0] = 0;
    }

    static Map<Integer, Integer> cacheExtras;
    static
    {
        cacheExtras = new HashMap<Integer, Integer>();
        cacheExtras.put(0, 0);
    }

    public PrileLia newInit()
    {
        return new KeyValueBundle();
    }

    /**
     * Tags 0 to 3 are written only when non-null or non-zero. readFrom treats all four as
     * optional, so an int of 0 survives a round trip as its default.
     */
    public void writeTo(JceOutputStream support)
    {
        if (data != null)
            support.write(data, 0);

        if (extras != null)
            support.write(extras, 1);

        if (code != 0)
            support.write(code, 2);

        if (count != 0)
            support.write(count, 3);
    }

    public void readFrom(JceInputStream support)
    {
        data = support.read(cacheData, 0, false);
        extras = (Map<Integer, Integer>) support.read(cacheExtras, 1, false);
        code = support.read(code, 2, false);
        count = support.read(count, 3, false);
    }
}
