/*
 * Holds a paged list reply and moves it across JCE streams with tags 0 through 14, read in the
 * same order they are written. The reply carries a status code and message, a list of ItemAttr
 * entries, cursor and token strings, paging counters, a Media block and a trace string. Null
 * strings, the list and the media are omitted on write, while total, pageSize, hasMore and ret are
 * written every time.
 */
package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ItemListReply
        extends PrileLia {
    /**
     * One-element list whose ItemAttr tells the stream to decode tag 2 as ItemAttr structs;
     * defaultMedia does the same for the Media at tag 12.
     */
    static ArrayList<ItemAttr> defaultItems = new ArrayList();
    static Media defaultMedia;
    public String code = "";
    public String cursor = "";
    public String footer = "";
    public String header = "";
    /**
     * hasMore is an int, not a boolean, and travels at tag 10 as an int like total and pageSize.
     */
    public int hasMore = 0;
    public ArrayList<ItemAttr> items = null;
    public Media media = null;
    public String message = "";
    public String next = "";
    public int pageSize = 0;
    public int ret = 0;
    public String tip = "";
    public String token = "";
    public String trace = "";
    public int total = 0;
    
    static {
        defaultItems.add(new ItemAttr());
        defaultMedia = new Media();
    }
    
    public void writeTo(JceOutputStream paramJceOutputStream) {
        if (this.code != null) {
            paramJceOutputStream.write(this.code, 0);
        }
        if (this.message != null) {
            paramJceOutputStream.write(this.message, 1);
        }
        if (this.items != null) {
            paramJceOutputStream.write(this.items, 2);
        }
        if (this.cursor != null) {
            paramJceOutputStream.write(this.cursor, 3);
        }
        if (this.token != null) {
            paramJceOutputStream.write(this.token, 4);
        }
        if (this.header != null) {
            paramJceOutputStream.write(this.header, 5);
        }
        if (this.footer != null) {
            paramJceOutputStream.write(this.footer, 6);
        }
        if (this.tip != null) {
            paramJceOutputStream.write(this.tip, 7);
        }
        paramJceOutputStream.write(this.total, 8);
        paramJceOutputStream.write(this.pageSize, 9);
        paramJceOutputStream.write(this.hasMore, 10);
        if (this.next != null) {
            paramJceOutputStream.write(this.next, 11);
        }
        if (this.media != null) {
            paramJceOutputStream.write(this.media, 12);
        }
        if (this.trace != null) {
            paramJceOutputStream.write(this.trace, 13);
        }
        paramJceOutputStream.write(this.ret, 14);
    }
    
    public void readFrom(JceInputStream paramJceInputStream) {
        this.code = paramJceInputStream.readString(0, false);
        this.message = paramJceInputStream.readString(1, false);
        // The raw cast yields the list built from the ItemAttr template; its element type is not
        // checked afterward.
        this.items = ((ArrayList) paramJceInputStream.read(defaultItems, 2, false));
        this.cursor = paramJceInputStream.readString(3, false);
        this.token = paramJceInputStream.readString(4, false);
        this.header = paramJceInputStream.readString(5, false);
        this.footer = paramJceInputStream.readString(6, false);
        this.tip = paramJceInputStream.readString(7, false);
        // Counters are read with their current values as fallbacks, so a reply missing tags 8 to
        // 10 keeps total, pageSize and hasMore at 0 on a new instance.
        this.total = paramJceInputStream.read(this.total, 8, false);
        this.pageSize = paramJceInputStream.read(this.pageSize, 9, false);
        this.hasMore = paramJceInputStream.read(this.hasMore, 10, false);
        this.next = paramJceInputStream.readString(11, false);
        this.media = ((Media) paramJceInputStream.read(defaultMedia, 12, false));
        this.trace = paramJceInputStream.readString(13, false);
        this.ret = paramJceInputStream.read(this.ret, 14, false);
    }
}
