/*
 * Carries a code, a message and a detail under JCE tags 0, 1 and 2. Reading treats each tag as not
 * required; writing always emits the code but drops a null message or detail, leaving its tag out.
 */
package talvilor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ResultStruct extends PrileLia
{
    public int code = 0;

    public String message = "";

    public String detail = "";

    public ResultStruct()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        this.code = _is.read(this.code, 0, false);
        this.message = _is.readString(1, false);
        this.detail = _is.readString(2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.code, 0);
        if (this.message != null)
        {
            _os.write(this.message, 1);
        }
        if (this.detail != null)
        {
            _os.write(this.detail, 2);
        }
    }
}
