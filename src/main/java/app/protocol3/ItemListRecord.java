/*
 * Moves an owner account (tag 0) and a list of TagListRecord entries (tag 1) through a JCE tagged
 * stream. Both tags are required on read, so decoding fails if either is absent.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ItemListRecord extends PrileLia {
    /**
     * Serves only as a type template: readFrom passes it so the stream knows which struct class to
     * decode for tag 0.
     */
    static protocol.AccountInfo2 cache_owner = new protocol.AccountInfo2();
    static ArrayList<TagListRecord> cache_entries = new ArrayList<>();
    public protocol.AccountInfo2 owner = null;
    public ArrayList<TagListRecord> entries = null;


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.owner, 0);
        jceos.write(this.entries, 1);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.owner = (protocol.AccountInfo2) jceis.read((PrileLia) cache_owner, 0, true);
        this.entries = (ArrayList<TagListRecord>) jceis.read((Object) cache_entries, 1, true);
    }


    static {
        // Seeds cache_entries with one element, from which the tag 1 list read learns its element
        // type.
        TagListRecord tagListRecord = new TagListRecord();
        cache_entries.add(tagListRecord);
    }

}
