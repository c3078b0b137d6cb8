/*
 * JCE-tagged record of an AccountInfo2 struct (tag 0), a label string (tag 1), an int mode (tag 2)
 * and a nested ShareItem (tag 3). writeTo and readFrom must use the same tag numbers. The account
 * and label reads pass true as the required flag; mode and item are optional, and item is left out
 * on write when null.
 */
package app.protocol2;

import protocol.AccountInfo2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ShareFileItem extends PrileLia
{

    /**
     * AccountInfo2 instance handed to read() for tag 0; it is created once in the static block and
     * never reassigned.
     */
    static AccountInfo2 defaultAccount;
    public ShareItem item;
    public String label;
    public int mode;

    public ShareFileItem()
    {
        account = null;
        label = "";
        mode = 0;
        item = null;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(account, 0);
        jceoutputstream.write(label, 1);
        jceoutputstream.write(mode, 2);
        if(item != null)
            jceoutputstream.write(item, 3);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        account = (AccountInfo2)jceinputstream.read(defaultAccount, 0, true);
        label = jceinputstream.readString(1, true);
        // Passing the current mode as the fallback keeps that value when tag 2 is absent.
        mode = jceinputstream.read(mode, 2, false);
        item = (ShareItem)jceinputstream.read(defaultItem, 3, false);
    }

    public AccountInfo2 account;
    static int counter = 0;
    static ShareItem defaultItem;

    static 
    {
        defaultAccount = new AccountInfo2();
        defaultItem = new ShareItem();
    }
}
