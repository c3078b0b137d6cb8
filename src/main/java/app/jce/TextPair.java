/*
 * Holds a key and a value string under tags 0 and 1; both start empty and both are required when
 * read back.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TextPair extends PrileLia
{
    public String key;
    public String value;

    public TextPair()
    {
        key = "";
        value = "";
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(key, 0);
        out.write(value, 1);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        key = in.readString(0, true);
        value = in.readString(1, true);
    }
}
