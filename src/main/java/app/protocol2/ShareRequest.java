/*
 * JCE record for a share request. Its AccountInfo2 struct (tag 0) and int code (tag 1) are read
 * with the required flag. Optional session id, token, byte payload and nested ShareItem follow at
 * tags 2 to 5. writeTo skips each optional field when it is null, and readFrom reads those fields
 * with required set to false.
 */
package app.protocol2;

import protocol.AccountInfo2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ShareRequest extends PrileLia
{

    static AccountInfo2 defaultAccount;
    public int code;
    public ShareItem extra;
    public byte payload[];
    public String sessionId;
    public String token;

    public ShareRequest()
    {
        account = null;
        code = 0;
        sessionId = "";
        token = "";
        payload = null;
        extra = null;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(account, 0);
        jceoutputstream.write(code, 1);
        if(sessionId != null)
            jceoutputstream.write(sessionId, 2);
        if(token != null)
            jceoutputstream.write(token, 3);
        if(payload != null)
            jceoutputstream.write(payload, 4);
        if(extra != null)
            jceoutputstream.write(extra, 5);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        account = (AccountInfo2)jceinputstream.read(defaultAccount, 0, true);
        code = jceinputstream.read(code, 1, true);
        sessionId = jceinputstream.readString(2, false);
        token = jceinputstream.readString(3, false);
        // The byte[] type of defaultPayload selects the byte[] overload of read() for tag 4.
        payload = jceinputstream.read(defaultPayload, 4, false);
        extra = (ShareItem)jceinputstream.read(defaultExtra, 5, false);
    }

    public AccountInfo2 account;
    static int counter = 0;
    /**
     * One-byte array used only as the argument for the tag 4 read; its single element is set to 0
     * in the static block.
     */
    static byte defaultPayload[] = new byte[1];
    static ShareItem defaultExtra;

    static 
    {
        defaultAccount = new AccountInfo2();
        defaultPayload[0] = 0;
        defaultExtra = new ShareItem();
    }
}
