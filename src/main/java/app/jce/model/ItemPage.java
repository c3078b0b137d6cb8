/*
 * Packs one page of items, written as tags 0 to 3 and read back in that order: a main ItemInfo
 * list, a cursor string, a separate top ItemInfo list and a GroupInfo list. Any null field is left
 * out of the stream.
 */
package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ItemPage
        extends PrileLia {
    /**
     * Each static list holds one fresh element that gives readFrom the element type for its tag;
     * these templates are not what writeTo sends.
     */
    static ArrayList<ItemInfo> defaultItems;
    static ArrayList<ItemInfo> defaultTopItems;
    static ArrayList<GroupInfo> defaultGroups;
    public String cursor = "";
    public ArrayList<GroupInfo> groups = null;
    public ArrayList<ItemInfo> items = null;
    public ArrayList<ItemInfo> topItems = null;
    
    static {
        defaultItems = new ArrayList();
        defaultItems.add(new ItemInfo());
        defaultTopItems = new ArrayList();
        defaultTopItems.add(new ItemInfo());
        defaultGroups = new ArrayList();
        defaultGroups.add(new GroupInfo());
    }
    
    public void writeTo(JceOutputStream paramJceOutputStream) {
        if (this.items != null) {
            paramJceOutputStream.write(this.items, 0);
        }
        if (this.cursor != null) {
            paramJceOutputStream.write(this.cursor, 1);
        }
        if (this.topItems != null) {
            paramJceOutputStream.write(this.topItems, 2);
        }
        if (this.groups != null) {
            paramJceOutputStream.write(this.groups, 3);
        }
    }
    
    public void readFrom(JceInputStream paramJceInputStream) {
        this.items = ((ArrayList) paramJceInputStream.read(defaultItems, 0, false));
        this.cursor = paramJceInputStream.readString(1, false);
        this.topItems = ((ArrayList) paramJceInputStream.read(defaultTopItems, 2, false));
        this.groups = ((ArrayList) paramJceInputStream.read(defaultGroups, 3, false));
    }
}
