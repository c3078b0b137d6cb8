/*
 * Carries an int level, a required title and an optional detail string under tags 0 to 2.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class Notice extends PrileLia
{
    public int level;
    public String title;
    public String detail;

    public Notice()
    {
        level = 0;
        title = "";
        detail = "";
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(level, 0);
        out.write(title, 1);
        // A null detail is left out of the output; readFrom treats tag 2 as optional, so such a
        // notice still decodes.
        if (detail != null)
        {
            out.write(detail, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        level = in.read(level, 0, true);
        title = in.readString(1, true);
        detail = in.readString(2, false);
    }
}
