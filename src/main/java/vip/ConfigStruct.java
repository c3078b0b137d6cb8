/*
 * Holds a numeric code and a text message and moves them to and from a tagged binary stream:
 * readFrom fills them from tags 0 and 1, writeTo writes them under the same tags.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ConfigStruct extends PrileLia
{
    public int code = 0;

    public String message = "";

    public ConfigStruct()
    {
    }

    @Override
    public PrileLia newInit()
    {
        return new ConfigStruct();
    }

    @Override
    public void readFrom(JceInputStream _ois)
    {
        // Both tags are optional on read, so a stream without tag 0 leaves code at its current
        // value.
        code = _ois.read(code, 0, false);
        message = _ois.readString(1, false);
    }


    @Override
    public void writeTo(JceOutputStream _oos)
    {
        // A zero code is not written, so a reader falls back to its own default for tag 0.
        if (code != 0)
            _oos.write(code, 0);
        if (null != message)
            _oos.write(message, 1);
    }

}
