/*
 * Encodes an account at tag 0 and a list of string labels at tag 1, and both are required on read.
 * The static caches tell the stream what to decode for each tag.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ReferencedTagListRecord extends PrileLia {
    static protocol.AccountInfo2 cache_owner = new protocol.AccountInfo2();
    static ArrayList<String> cache_labels = new ArrayList<>();
    public protocol.AccountInfo2 owner = null;
    public ArrayList<String> labels = null;


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.owner, 0);
        jceos.write(this.labels, 1);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.owner = (protocol.AccountInfo2) jceis.read((PrileLia) cache_owner, 0, true);
        this.labels = (ArrayList<String>) jceis.read((Object) cache_labels, 1, true);
    }


    static {
        // The empty-string placeholder lets the list read on tag 1 know that its elements are
        // strings.
        cache_labels.add("");
    }

}
