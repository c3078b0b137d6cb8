/*
 * Serializes an account header (tag 0), a name string (tag 1) and a nested TextRecord (tag 2). It
 * reads all three back as required fields in the same tag order.
 */
package app.protocol3;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class NestedRecord extends PrileLia {
    /**
     * Static and shared by every instance. This field and cache_detail are used only as type
     * templates for the struct reads on tags 0 and 2.
     */
    static protocol.AccountInfo2 cache_header = new protocol.AccountInfo2();
    static TextRecord cache_detail = new TextRecord();
    public protocol.AccountInfo2 header = null;
    public String name = "";
    public TextRecord detail = null;


    @Override
    public void writeTo(JceOutputStream jceos) {
        jceos.write(this.header, 0);
        jceos.write(this.name, 1);
        jceos.write(this.detail, 2);
    }

    @Override
    public void readFrom(JceInputStream jceis) {
        this.header = (protocol.AccountInfo2) jceis.read((PrileLia) cache_header, 0, true);
        this.name = jceis.readString(1, true);
        this.detail = (TextRecord) jceis.read((PrileLia) cache_detail, 2, true);
    }



}
