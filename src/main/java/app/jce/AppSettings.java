package app.jce;

import com.b.b.a.d_2;
import com.b.b.a.e_2;
import com.b.b.a.f_2;

/**
 * Both booleans default to true. active under tag 5 is the only field read with false, yet writeTo
 * always writes it.
 */
public final class AppSettings extends f_2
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
        enabled = true;
        active = true;
    }

    @Override
    public void writeTo(e_2 out)
    {
        out.a(code, 0);
        out.a(name, 1);
        out.a(version, 2);
        out.a(model, 3);
        out.a(enabled, 4);
        out.a(active, 5);
    }

    @Override
    public void readFrom(d_2 in)
    {
        code = in.a(code, 0, true);
        name = in.a(1, true);
        version = in.a(2, true);
        model = in.a(3, true);
        enabled = in.a(enabled, 4, true);
        active = in.a(active, 5, false);
    }
}
