/*
 * Carries an account item, a token and a remark through a JCE stream under tags 0, 1 and 2. The
 * account and token are required when reading. The remark is optional on read and is left out of
 * the output when it is null.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class AccountInfo2 extends PrileLia {    public AccountItem account = null;
    public String token = "";
    public String remark = "";

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(account, 0);
        jceoutputstream.write(token, 1);
        if(remark != null)
            jceoutputstream.write(remark, 2);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        account = (AccountItem)jceinputstream.read(defaultAccount, 0, true);
        token = jceinputstream.readString(1, true);
        remark = jceinputstream.readString(2, false);
    }

    static AccountItem defaultAccount;

    static 
    {
        defaultAccount = new AccountItem();
    }


}
