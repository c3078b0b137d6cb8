/*
 * Writes an account struct, a name and an alias as tags 0, 1 and 2, and reads all three back as
 * required fields. The field order in both methods follows the tag numbers.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ReferencedTextRecord extends PrileLia {
    static protocol.AccountInfo2 cache_owner = new protocol.AccountInfo2();
    public protocol.AccountInfo2 owner = null;
    public String name = "";
    public String alias = "";


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.owner, 0);
        jceos.write(this.name, 1);
        jceos.write(this.alias, 2);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        // cache_owner is a static type template shared by every instance, not per-record state.
        this.owner = (protocol.AccountInfo2) jceis.read((PrileLia) cache_owner, 0, true);
        this.name = jceis.readString(1, true);
        this.alias = jceis.readString(2, true);
    }



}
