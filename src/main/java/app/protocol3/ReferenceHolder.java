/*
 * Wraps one account struct at required tag 0 of a JCE stream. cache_owner only tells the read
 * which struct type to decode.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ReferenceHolder extends PrileLia {
    static protocol.AccountInfo2 cache_owner = new protocol.AccountInfo2();
    public protocol.AccountInfo2 owner = null;


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.owner, 0);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.owner = (protocol.AccountInfo2) jceis.read((PrileLia) cache_owner, 0, true);
    }



}
