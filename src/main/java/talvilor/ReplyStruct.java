/*
 * Moves an int result with title and content strings through JCE streams under tags 0, 1 and 2.
 * All three are read as not required, and writeTo skips a null string, leaving its tag absent.
 */
package talvilor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ReplyStruct extends PrileLia
{
    public int result = 0;

    public String title = "";

    public String content = "";

    public ReplyStruct()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        this.result = _is.read(this.result, 0, false);
        this.title = _is.readString(1, false);
        this.content = _is.readString(2, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.result, 0);
        if (this.title != null)
        {
            _os.write(this.title, 1);
        }
        if (this.content != null)
        {
            _os.write(this.content, 2);
        }
    }
}
