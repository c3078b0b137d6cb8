/*
 * Serializes a summary item record to and from JCE streams, using tags 0 through 16 in the same
 * order on both sides. The record holds display strings, a list of string tags, an Owner and a
 * Stats struct, and several ints and a boolean. String and object fields are skipped on write when
 * null, and every primitive is written unconditionally. Type starts at -1 and the other ints at 0.
 */
package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ItemInfo
        extends PrileLia {
    /**
     * Template list whose single string element marks tag 3 as a list of strings when readFrom
     * decodes tags.
     */
    static ArrayList<String> emptyTags = new ArrayList();
    static int zeroCount;
    static int zeroIndex;
    /**
     * Struct templates for tags 14 and 15: detail is decoded as an Owner and meta as a Stats,
     * whatever the field names suggest.
     */
    static Owner defaultOwner;
    static Stats defaultStats;
    public int count = 0;
    public Owner detail = null;
    public String desc = "";
    public boolean enabled = false;
    public String extra = "";
    public int flag = 0;
    public int index = 0;
    public String icon = "";
    public String name = "";
    public String packageName = "";
    public int size = 0;
    public int state = 0;
    public ArrayList<String> tags = null;
    public String url = "";
    public String version = "";
    public int type = -1;
    public Stats meta = null;
    
    static {
        emptyTags.add("");
        zeroCount = 0;
        zeroIndex = 0;
        defaultOwner = new Owner();
        defaultStats = new Stats();
    }
    
    public void writeTo(JceOutputStream paramJceOutputStream) {
        if (this.name != null) {
            paramJceOutputStream.write(this.name, 0);
        }
        if (this.url != null) {
            paramJceOutputStream.write(this.url, 1);
        }
        if (this.desc != null) {
            paramJceOutputStream.write(this.desc, 2);
        }
        if (this.tags != null) {
            paramJceOutputStream.write(this.tags, 3);
        }
        if (this.icon != null) {
            paramJceOutputStream.write(this.icon, 4);
        }
        if (this.packageName != null) {
            paramJceOutputStream.write(this.packageName, 5);
        }
        if (this.version != null) {
            paramJceOutputStream.write(this.version, 6);
        }
        // The primitives type, size, state, enabled, count, index and flag occupy tags 7, 8, 9,
        // 11, 12, 13 and 16. They are written unconditionally, so a receiver sees them every time,
        // including type's -1 default.
        paramJceOutputStream.write(this.type, 7);
        paramJceOutputStream.write(this.size, 8);
        paramJceOutputStream.write(this.state, 9);
        if (this.extra != null) {
            paramJceOutputStream.write(this.extra, 10);
        }
        paramJceOutputStream.write(this.enabled, 11);
        paramJceOutputStream.write(this.count, 12);
        paramJceOutputStream.write(this.index, 13);
        if (this.detail != null) {
            paramJceOutputStream.write(this.detail, 14);
        }
        if (this.meta != null) {
            paramJceOutputStream.write(this.meta, 15);
        }
        paramJceOutputStream.write(this.flag, 16);
    }
    
    /**
     * Each primitive read falls back to the field's current value, so reading into a new instance
     * leaves type at -1 when tag 7 is absent.
     */
    public void readFrom(JceInputStream paramJceInputStream) {
        this.name = paramJceInputStream.readString(0, false);
        this.url = paramJceInputStream.readString(1, false);
        this.desc = paramJceInputStream.readString(2, false);
        this.tags = ((ArrayList) paramJceInputStream.read(emptyTags, 3, false));
        this.icon = paramJceInputStream.readString(4, false);
        this.packageName = paramJceInputStream.readString(5, false);
        this.version = paramJceInputStream.readString(6, false);
        this.type = paramJceInputStream.read(this.type, 7, false);
        this.size = paramJceInputStream.read(this.size, 8, false);
        this.state = paramJceInputStream.read(this.state, 9, false);
        this.extra = paramJceInputStream.readString(10, false);
        this.enabled = paramJceInputStream.read(this.enabled, 11, false);
        this.count = paramJceInputStream.read(this.count, 12, false);
        this.index = paramJceInputStream.read(this.index, 13, false);
        this.detail = ((Owner) paramJceInputStream.read(defaultOwner, 14, false));
        this.meta = ((Stats) paramJceInputStream.read(defaultStats, 15, false));
        this.flag = paramJceInputStream.read(this.flag, 16, false);
    }
}
