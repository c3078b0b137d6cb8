/*
 * Moves an owner account, a name and an alias through a JCE stream under tags 0 to 2, and decoding
 * demands all three tags.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ReferencedTextRecordAlt extends PrileLia {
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
        // The static cache_owner only selects which struct class tag 0 decodes into. Reading name
        // or alias needs no template because readString is already typed.
        this.owner = (protocol.AccountInfo2) jceis.read((PrileLia) cache_owner, 0, true);
        this.name = jceis.readString(1, true);
        this.alias = jceis.readString(2, true);
    }



}
