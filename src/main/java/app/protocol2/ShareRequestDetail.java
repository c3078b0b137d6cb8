/*
 * Same layout as the file item record: an AccountInfo2 at tag 0, a required label at tag 1, and an
 * optional mode and nested ShareItem at tags 2 and 3. It adds an optional note string at tag 4.
 * Its read defaults are built in field initializers, not in a static block.
 */
package app.protocol2;

import protocol.AccountInfo2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ShareRequestDetail extends PrileLia
{

    static AccountInfo2 defaultAccount = new AccountInfo2();
    public ShareItem item;
    public String label;
    public String note;
    public int mode;

    public ShareRequestDetail()
    {
        account = null;
        label = "";
        mode = 0;
        item = null;
        note = "";
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(account, 0);
        jceoutputstream.write(label, 1);
        jceoutputstream.write(mode, 2);
        if(item != null)
            jceoutputstream.write(item, 3);
        // A null note leaves tag 4 out of the stream entirely.
        if(note != null)
            jceoutputstream.write(note, 4);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        account = (AccountInfo2)jceinputstream.read(defaultAccount, 0, true);
        label = jceinputstream.readString(1, true);
        // The current mode is the fallback when tag 2 is missing.
        mode = jceinputstream.read(mode, 2, false);
        item = (ShareItem)jceinputstream.read(defaultItem, 3, false);
        note = jceinputstream.readString(4, false);
    }

    public AccountInfo2 account;
    static int counter = 0;
    static ShareItem defaultItem = new ShareItem();
}
