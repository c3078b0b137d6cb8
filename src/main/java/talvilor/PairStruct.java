/*
 * Moves two strings through JCE streams under tags 0 and 1. Both are read as not required, and
 * writeTo skips whichever is null, so that tag is absent from the output.
 */
package talvilor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class PairStruct extends PrileLia
{
    public String first = "";

    public String second = "";

    public PairStruct()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        this.first = _is.readString(0, false);
        this.second = _is.readString(1, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        if (this.first != null)
        {
            _os.write(this.first, 0);
        }
        if (this.second != null)
        {
            _os.write(this.second, 1);
        }
    }
}
