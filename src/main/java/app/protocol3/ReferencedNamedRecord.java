/*
 * Pairs an account struct at tag 0 with a name string at tag 1. readFrom requires both, so a
 * stream lacking either fails to decode, and cache_owner only supplies the struct type.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ReferencedNamedRecord extends PrileLia {
    static protocol.AccountInfo2 cache_owner = new protocol.AccountInfo2();
    public protocol.AccountInfo2 owner = null;
    public String name = "";


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.owner, 0);
        jceos.write(this.name, 1);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.owner = (protocol.AccountInfo2) jceis.read((PrileLia) cache_owner, 0, true);
        this.name = jceis.readString(1, true);
    }



}
