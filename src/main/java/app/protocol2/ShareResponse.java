/*
 * JCE reply record with a required int code at tag 0, followed by optional name, message and token
 * strings at tags 1 to 3. Each string is written only when it is non-null, which matches the
 * optional reads in readFrom.
 */
package app.protocol2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ShareResponse extends PrileLia
{

    public int code;
    static int counter = 0;
    public String message;
    public String name;
    public String token;

    public ShareResponse()
    {
        code = 0;
        name = "";
        message = "";
        token = "";
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(code, 0);
        if(name != null)
            jceoutputstream.write(name, 1);
        if(message != null)
            jceoutputstream.write(message, 2);
        if(token != null)
            jceoutputstream.write(token, 3);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // Tag 0 must be present, because this read passes true as the required flag.
        code = jceinputstream.read(code, 0, true);
        name = jceinputstream.readString(1, false);
        message = jceinputstream.readString(2, false);
        token = jceinputstream.readString(3, false);
    }
}
