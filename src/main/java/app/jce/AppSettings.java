/*
 * Carries an int code, three strings and two flags as a JCE struct, written under tags 0 to 5 and
 * read back in the same tag order.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AppSettings extends PrileLia
{
    public int code;
    public String name;
    public String version;
    public String model;
    public boolean enabled;
    public boolean active;

    public AppSettings()
    {
        code = 0;
        name = "";
        version = "";
        model = "";
        // Both flags start true, so an instance that is never read writes true for them.
        enabled = true;
        active = true;
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(code, 0);
        out.write(name, 1);
        out.write(version, 2);
        out.write(model, 3);
        out.write(enabled, 4);
        out.write(active, 5);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        code = in.read(code, 0, true);
        name = in.readString(1, true);
        version = in.readString(2, true);
        model = in.readString(3, true);
        enabled = in.read(enabled, 4, true);
        // Tag 5 is optional: when the stream lacks it, the passed value comes back unchanged, so
        // active stays true on a fresh object.
        active = in.read(active, 5, false);
    }
}
