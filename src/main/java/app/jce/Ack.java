/*
 * Serializes a status code and a message as a JCE struct: writeTo puts code under tag 0 and
 * message under tag 1, and readFrom reads both back as required fields.
 */
package app.jce;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class Ack extends PrileLia
{
    public int code;
    public String message;

    public Ack()
    {
        code = 0;
        message = "";
    }

    @Override
    public void writeTo(JceOutputStream out)
    {
        out.write(code, 0);
        out.write(message, 1);
    }

    @Override
    public void readFrom(JceInputStream in)
    {
        code = in.read(code, 0, true);
        message = in.readString(1, true);
    }
}
