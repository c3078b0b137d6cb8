/*
 * Binds an account (tag 0) to a list of integer codes (tag 1) in a JCE stream, and both are
 * required on read. The two static caches act only as type templates for those reads.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ReferencedIntListRecord extends PrileLia {
    static protocol.AccountInfo2 cache_owner = new protocol.AccountInfo2();
    static ArrayList<Integer> cache_codes = new ArrayList<>();
    public protocol.AccountInfo2 owner = null;
    public ArrayList<Integer> codes = null;


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.owner, 0);
        jceos.write(this.codes, 1);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.owner = (protocol.AccountInfo2) jceis.read((PrileLia) cache_owner, 0, true);
        this.codes = (ArrayList<Integer>) jceis.read((Object) cache_codes, 1, true);
    }


    static {
        // The single 0 entry only fixes the element type as Integer for the list read on tag 1.
        cache_codes.add(0);
    }

}
