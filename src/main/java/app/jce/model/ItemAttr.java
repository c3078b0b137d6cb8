/*
 * Serializes one item attribute record (titles, body text, a hint, a nested Media and four ints)
 * to and from tagged JCE streams. writeTo and readFrom share tag numbers 0 through 8, so a tag
 * change on one side needs the same change on the other.
 */
package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class ItemAttr
        extends PrileLia {
    /**
     * Template handed to the stream at tag 6 so it knows which struct type to build for media.
     */
    static Media defaultMedia;
    public int kind = 0;
    public int level = 0;
    public Media media = null;
    public String title = "";
    public String subtitle = "";
    public String text = "";
    public String hint = "";
    public int order = 0;
    public int weight = 0;
    
    static {
        defaultMedia = new Media();
    }
    
    /**
     * Null strings and a null media are skipped rather than written, while kind, level, order and
     * weight are written every time. A reader therefore finds tag 6 absent whenever media was
     * null.
     */
    public void writeTo(JceOutputStream paramJceOutputStream) {
        if (this.title != null) {
            paramJceOutputStream.write(this.title, 0);
        }
        if (this.subtitle != null) {
            paramJceOutputStream.write(this.subtitle, 1);
        }
        paramJceOutputStream.write(this.kind, 2);
        paramJceOutputStream.write(this.level, 3);
        paramJceOutputStream.write(this.order, 4);
        if (this.text != null) {
            paramJceOutputStream.write(this.text, 5);
        }
        if (this.media != null) {
            paramJceOutputStream.write(this.media, 6);
        }
        if (this.hint != null) {
            paramJceOutputStream.write(this.hint, 7);
        }
        paramJceOutputStream.write(this.weight, 8);
    }
    
    public void readFrom(JceInputStream paramJceInputStream) {
        this.title = paramJceInputStream.readString(0, false);
        this.subtitle = paramJceInputStream.readString(1, false);
        // Each primitive read passes the field's current value as its fallback, so a missing tag
        // leaves the field holding what it had before the call.
        this.kind = paramJceInputStream.read(this.kind, 2, false);
        this.level = paramJceInputStream.read(this.level, 3, false);
        this.order = paramJceInputStream.read(this.order, 4, false);
        this.text = paramJceInputStream.readString(5, false);
        this.media = ((Media) paramJceInputStream.read(defaultMedia, 6, false));
        this.hint = paramJceInputStream.readString(7, false);
        this.weight = paramJceInputStream.read(this.weight, 8, false);
    }
}
