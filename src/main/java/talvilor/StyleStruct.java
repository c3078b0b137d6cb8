/*
 * Holds title, subtitle and color strings under JCE tags 0, 1 and 2, with a preset color string as
 * the default. Each is read as not required and written only when it is not null.
 */
package talvilor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class StyleStruct extends PrileLia
{
    public String title = "";

    public String subtitle = "";

    public String color = "#173177";

    public StyleStruct()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        this.title = _is.readString(0, false);
        this.subtitle = _is.readString(1, false);
        this.color = _is.readString(2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        if (this.title != null)
        {
            _os.write(this.title, 0);
        }
        if (this.subtitle != null)
        {
            _os.write(this.subtitle, 1);
        }
        if (this.color != null)
        {
            _os.write(this.color, 2);
        }
    }

    /**
     * Sets all three fields at once; a null argument makes writeTo leave that tag out.
     */
    public StyleStruct(String title, String subtitle, String color) {
        this.title = title;
        this.subtitle = subtitle;
        this.color = color;
    }
}
