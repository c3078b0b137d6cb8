/*
 * Pairs a conch state with an optional conch item for JCE transport. The state goes under required
 * tag 0; the item goes under optional tag 1 and is written only when it is set.
 */
package BELNONOR;

import DorveRio.ConchState;
import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ConchPair extends PrileLia {    public ConchState conchState;
    public ConchItem conchItem;

    public ConchPair()
    {
        conchState = null;
        conchItem = null;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(conchState, 0);
        if(conchItem != null)
            jceoutputstream.write(conchItem, 1);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        conchState = (ConchState)jceinputstream.read(defaultConchState, 0, true);
        conchItem = (ConchItem)jceinputstream.read(defaultConchItem, 1, false);
    }

    /**
     * Static instances passed to the stream as type templates for tags 0 and 1; the same two
     * objects are handed to every readFrom call.
     */
    static ConchState defaultConchState;
    static ConchItem defaultConchItem;

    static 
    {
        defaultConchState = new ConchState();
        defaultConchItem = new ConchItem();
    }
}
