/*
 * Same layout as ContactPair: a required contact item under JCE tag 0 and an optional extra item
 * under tag 1, written only when non-null.
 */
package BELNONOR;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class PairRecord extends PrileLia {    public ContactItem contact;
    public ExtraItem extra;

    public PairRecord()
    {
        contact = null;
        extra = null;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(contact, 0);
        if(extra != null)
            jceoutputstream.write(extra, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // A missing tag 0 makes the read fail; a missing tag 1 is accepted.
        contact = (ContactItem)jceinputstream.read(defaultContact, 0, true);
        extra = (ExtraItem)jceinputstream.read(defaultExtra, 1, false);
    }

    /**
     * Static templates naming the types decoded for tags 0 and 1.
     */
    static ContactItem defaultContact;
    static ExtraItem defaultExtra;

    static 
    {
        defaultContact = new ContactItem();
        defaultExtra = new ExtraItem();
    }
}
