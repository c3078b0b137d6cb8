/*
 * Encodes an error as an int code under tag 0 and a message under tag 1. writeTo leaves out a null
 * message, and readFrom requires the code but treats the message as optional.
 */
package protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ErrorInfo extends PrileLia
{

    static int _cache_code;
	public int code = 0;
    public String message = "";

    public ErrorInfo()
    {
    }


    public void writeTo(JceOutputStream _os)
    {
        _os.write(code, 0);
        if(message != null)
            _os.write(message, 1);
    }

    public void readFrom(JceInputStream _is)
    {
        code = _is.read(code, 0, true);
        message = _is.readString(1, false);
    }

}
