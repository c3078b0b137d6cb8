package app.protocol4;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.HashMap;
import java.util.Map;

public final class MessageBody extends PrileLia
{
    /**
     * The defaults match what writeTo skips, so an untouched body writes only name (empty but
     * non-null) and sequence.
     */
    public String name = "";

    public int type = 0;

    public Map<Integer, Integer> attributes = null;

    public byte[] payload = null;

    public int sequence = 0;

    public int flags = 0;

    public short level = 0;

    /**
     * These prototypes give the Jce reader the types for tags 2 and 3.
     */
    static Map<Integer, Integer> cacheAttributes;
    static
    {
        cacheAttributes = new HashMap<Integer, Integer>();
        cacheAttributes.put(0, 0);
    }

    static byte[] cachePayload;
    static
    {
        cachePayload = new byte[1];
        cachePayload[0] = 0;
    }

    public PrileLia newInit()
    {
        return new MessageBody();
    }

    /**
     * Tag 4 is written even when it is 0 because readFrom reads sequence as required. Leaving it
     * out would make decoding fail.
     */
    public void writeTo(JceOutputStream support)
    {
        if (name != null)
            support.write(name, 0);

        if (type != 0)
            support.write(type, 1);

        if (attributes != null)
            support.write(attributes, 2);

        if (payload != null)
            support.write(payload, 3);

        support.write(sequence, 4);

        if (flags != 0)
            support.write(flags, 5);

        if (level != 0)
            support.write(level, 6);
    }

    /**
     * Tags must stay in step with writeTo: 0 name, 1 type, 2 attributes, 3 payload, 4 sequence
     * (required), 5 flags and 6 level.
     */
    public void readFrom(JceInputStream support)
    {
        name = support.readString(0, false);
        type = support.read(type, 1, false);
        attributes = (Map<Integer, Integer>) support.read(cacheAttributes, 2, false);
        payload = support.read(cachePayload, 3, false);
        sequence = support.read(sequence, 4, true);
        flags = support.read(flags, 5, false);
        level = support.read(level, 6, false);
    }
}
