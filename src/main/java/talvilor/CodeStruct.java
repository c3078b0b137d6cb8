/*
 * Carries one int through JCE streams under tag 0; the read marks it not required, so the current
 * value is the fallback when the tag is absent.
 */
package talvilor;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class CodeStruct extends PrileLia
{
    public int value = 0;

    public CodeStruct()
    {
    }

    @Override
    public void readFrom(JceInputStream _is)
    {
        this.value = _is.read(this.value, 0, false);
    }

    @Override
    public void writeTo(JceOutputStream _os)
    {
        _os.write(this.value, 0);
    }
}
