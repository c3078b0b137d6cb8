/*
 * JCE record pairing a required int code (tag 0) with a DownloadRequest struct (tag 1). Both
 * fields are always written, and both are read with the required flag. A stream without tag 1
 * therefore does not decode.
 */
package app.protocol2;

import app.cloud.model.DownloadRequest;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ShareTypeInfo extends PrileLia
{

    public int code;
    static int counter = 0;
    /**
     * DownloadRequest instance handed to read() for tag 1; it is created once in the static block.
     */
    static DownloadRequest defaultInfo;
    public DownloadRequest info;

    public ShareTypeInfo()
    {
        code = 0;
        info = null;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(code, 0);
        jceoutputstream.write(info, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        code = jceinputstream.read(code, 0, true);
        info = (DownloadRequest)jceinputstream.read(defaultInfo, 1, true);
    }

    static 
    {
        defaultInfo = new DownloadRequest();
    }
}
