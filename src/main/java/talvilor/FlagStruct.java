/*
 * Moves an error code, a description and a boolean through JCE streams under tags 0, 1 and 2,
 * reading each as not required and writing the description only when it is not null.
 */
package talvilor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class FlagStruct extends PrileLia
{
    public int errCode = 0;

    public String desc = "";

    public boolean enabled = false;

    public FlagStruct()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        this.errCode = _is.read(this.errCode, 0, false);
        this.desc = _is.readString(1, false);
        this.enabled = _is.read(this.enabled, 2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.errCode, 0);
        // A null description is left out, so a reader finds tag 1 absent.
        if (this.desc != null)
        {
            _os.write(this.desc, 1);
        }
        _os.write(this.enabled, 2);
    }
}
