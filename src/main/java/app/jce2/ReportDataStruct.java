/*
 * Encodes and decodes a report record over a JCE stream: a nested three-string header at tag 0,
 * numeric sequence, time, type and length fields, a list of items at tag 4, and name, title and
 * description strings. writeTo skips null objects and strings, and readFrom reads every tag as
 * optional.
 */
package app.jce2;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

public final class ReportDataStruct extends PrileLia {
    /**
     * Type prototypes handed to the reader for tags 0 and 4, since a generic read needs an example
     * object to know what to build.
     */
    static TripleStringStruct cache_head = new TripleStringStruct();
    static ArrayList<ItemStruct> cache_items = new ArrayList<ItemStruct>();

    public TripleStringStruct head = null;

    public long sequenceId = 0L;

    public long timestamp = 0L;

    public String name = "";

    public ArrayList<ItemStruct> items = null;

    public int type = 0;

    public long length = 0L;

    public String title = "";

    public String description = "";

    public ReportDataStruct() {
    }

    public void writeTo(JceOutputStream jce) {
        if (this.head != null) {
            jce.write(this.head, 0);
        }
        jce.write(this.sequenceId, 1);
        jce.write(this.timestamp, 2);
        if (this.name != null) {
            jce.write(this.name, 3);
        }
        if (this.items != null) {
            jce.write(this.items, 4);
        }
        jce.write(this.type, 5);
        jce.write(this.length, 6);
        if (this.title != null) {
            jce.write(this.title, 7);
        }
        if (this.description != null) {
            jce.write(this.description, 8);
        }
    }

    public void readFrom(JceInputStream jce) {
        this.head = (TripleStringStruct)jce.read(cache_head, 0, false);
        this.sequenceId = jce.read(this.sequenceId, 1, false);
        this.timestamp = jce.read(this.timestamp, 2, false);
        this.name = jce.readString(3, false);
        this.items = (ArrayList)jce.read(cache_items, 4, false);
        this.type = jce.read(this.type, 5, false);
        this.length = jce.read(this.length, 6, false);
        this.title = jce.readString(7, false);
        this.description = jce.readString(8, false);
    }

    static {
        // One sample element gives the reader the list's element type; an empty prototype list
        // would carry none.
        ItemStruct itemStruct= new ItemStruct();
        ReportDataStruct.cache_items.add(itemStruct);
    }
}
