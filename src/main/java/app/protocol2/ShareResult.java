/*
 * JCE record with a required int code at tag 0 and optional name and message strings at tags 1 and
 * 2. A null string is left out on write and is read with required set to false.
 */
package app.protocol2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ShareResult extends PrileLia
{

    public ShareResult()
    {
        code = 0;
        name = "";
        message = "";
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(code, 0);
        if(name != null)
            jceoutputstream.write(name, 1);
        if(message != null)
            jceoutputstream.write(message, 2);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        code = jceinputstream.read(code, 0, true);
        name = jceinputstream.readString(1, false);
        message = jceinputstream.readString(2, false);
    }

    public int code;
    static int counter = 0;
    public String name;
    public String message;
}
