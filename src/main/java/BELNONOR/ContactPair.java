/*
 * Pairs a contact item with optional extra data for a JCE stream. The contact is required under
 * tag 0; the extra goes under tag 1 and is written only when non-null.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ContactPair extends PrileLia {    public ContactItem contact = null;
    public ExtraItem extra = null;

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(contact, 0);
        if(extra != null)
            jceoutputstream.write(extra, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        contact = (ContactItem)jceinputstream.read(defaultContact, 0, true);
        extra = (ExtraItem)jceinputstream.read(defaultExtra, 1, false);
    }

    /**
     * Shared templates that tell the stream which types tags 0 and 1 hold.
     */
    static ContactItem defaultContact;
    static ExtraItem defaultExtra;

    static 
    {
        defaultContact = new ContactItem();
        defaultExtra = new ExtraItem();
    }
}
