/*
 * Carries a detailed item record of 26 fields across JCE streams: names, links, package and
 * version strings, tag and group lists, a label list, a GeoPoint region, signature and payload
 * bytes, and a string map. readFrom consumes the same tag numbers that writeTo emits. For each
 * list, map, byte-array and struct field it hands the stream one of the static default objects as
 * a type template. Index, type and rank start at -1 rather than 0, so a fresh instance read from a
 * stream that omits those tags reports -1 for them.
 */
package app.jce.model;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import app.jce.GeoPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ItemDetail
        extends PrileLia {
    /**
     * One-element list whose ItemTag instance tells the stream what element type to decode for
     * tags at tag 3; defaultGroups plays the same role for groups at tag 19.
     */
    static ArrayList<ItemTag> defaultTags = new ArrayList();
    static int defaultCount;
    /**
     * Single-byte array passed at tag 9 so the stream decodes a byte array for sign;
     * defaultPayload does the same for payload at tag 22.
     */
    static byte[] defaultSign;
    static ArrayList<String> defaultLabels;
    static int defaultIndex;
    static GeoPoint defaultRegion;
    static ArrayList<ItemTag> defaultGroups;
    static byte[] defaultPayload;
    static int defaultLevel;
    /**
     * Map template whose single entry supplies the String key and String value types for
     * attributes at tag 24.
     */
    static Map<String, String> defaultAttributes;
    public int count = 0;
    public String desc = "";
    public boolean enabled = false;
    public String extra = "";
    public int flag = 0;
    /**
     * Index and type also start at -1, so like rank they go out as -1 when never assigned.
     */
    public int index = -1;
    public int position = 0;
    public byte[] sign = null;
    public int size = 0;
    public byte[] payload = null;
    public int level = 0;
    public int type = -1;
    public int rank = -1;
    public ArrayList<String> labels = null;
    public String icon = "";
    public String name = "";
    public ArrayList<ItemTag> tags = null;
    public String url = "";
    public String version = "";
    public String packageName = "";
    public GeoPoint region = null;
    public String note = "";
    public ArrayList<ItemTag> groups = null;
    public String source = "";
    public Map<String, String> attributes = null;
    public String itemId = "";
    
    static {
        defaultTags.add(new ItemTag());
        defaultCount = 0;
        defaultSign = new byte[1];
        defaultSign[0] = 0;
        defaultLabels = new ArrayList();
        defaultLabels.add("");
        defaultIndex = 0;
        defaultRegion = new GeoPoint();
        defaultGroups = new ArrayList();
        defaultGroups.add(new ItemTag());
        defaultPayload = new byte[1];
        defaultPayload[0] = 0;
        defaultLevel = 0;
        defaultAttributes = new HashMap();
        defaultAttributes.put("", "");
    }
    
    /**
     * Tags 0 through 25 are written in order with no gaps. Null references are left out and
     * primitives always go out, so an untouched rank is sent as -1.
     */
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
        paramJceOutputStream.write(this.type, 7);
        paramJceOutputStream.write(this.size, 8);
        if (this.sign != null) {
            paramJceOutputStream.write(this.sign, 9);
        }
        paramJceOutputStream.write(this.enabled, 10);
        if (this.extra != null) {
            paramJceOutputStream.write(this.extra, 11);
        }
        paramJceOutputStream.write(this.count, 12);
        if (this.labels != null) {
            paramJceOutputStream.write(this.labels, 13);
        }
        paramJceOutputStream.write(this.index, 14);
        paramJceOutputStream.write(this.position, 15);
        paramJceOutputStream.write(this.flag, 16);
        if (this.region != null) {
            paramJceOutputStream.write(this.region, 17);
        }
        if (this.note != null) {
            paramJceOutputStream.write(this.note, 18);
        }
        if (this.groups != null) {
            paramJceOutputStream.write(this.groups, 19);
        }
        paramJceOutputStream.write(this.rank, 20);
        if (this.source != null) {
            paramJceOutputStream.write(this.source, 21);
        }
        if (this.payload != null) {
            paramJceOutputStream.write(this.payload, 22);
        }
        paramJceOutputStream.write(this.level, 23);
        if (this.attributes != null) {
            paramJceOutputStream.write(this.attributes, 24);
        }
        if (this.itemId != null) {
            paramJceOutputStream.write(this.itemId, 25);
        }
    }
    
    public void readFrom(JceInputStream paramJceInputStream) {
        // Reads follow tag order 0 to 25. Each primitive read passes the field's current value, so
        // an absent tag leaves that field unchanged. Each object read hands over a static template
        // whose element, key or struct type guides decoding.
        this.name = paramJceInputStream.readString(0, false);
        this.url = paramJceInputStream.readString(1, false);
        this.desc = paramJceInputStream.readString(2, false);
        this.tags = ((ArrayList) paramJceInputStream.read(defaultTags, 3, false));
        this.icon = paramJceInputStream.readString(4, false);
        this.packageName = paramJceInputStream.readString(5, false);
        this.version = paramJceInputStream.readString(6, false);
        this.type = paramJceInputStream.read(this.type, 7, false);
        this.size = paramJceInputStream.read(this.size, 8, false);
        this.sign = (paramJceInputStream.read(defaultSign, 9, false));
        this.enabled = paramJceInputStream.read(this.enabled, 10, false);
        this.extra = paramJceInputStream.readString(11, false);
        this.count = paramJceInputStream.read(this.count, 12, false);
        this.labels = ((ArrayList) paramJceInputStream.read(defaultLabels, 13, false));
        this.index = paramJceInputStream.read(this.index, 14, false);
        this.position = paramJceInputStream.read(this.position, 15, false);
        this.flag = paramJceInputStream.read(this.flag, 16, false);
        // Region is decoded as a GeoPoint using defaultRegion as the struct template, and the cast
        // assumes the stream returns that same type.
        this.region = ((GeoPoint) paramJceInputStream.read(defaultRegion, 17, false));
        this.note = paramJceInputStream.readString(18, false);
        this.groups = ((ArrayList) paramJceInputStream.read(defaultGroups, 19, false));
        this.rank = paramJceInputStream.read(this.rank, 20, false);
        this.source = paramJceInputStream.readString(21, false);
        this.payload = (paramJceInputStream.read(defaultPayload, 22, false));
        this.level = paramJceInputStream.read(this.level, 23, false);
        // Raw Map cast: the String-to-String typing of attributes comes only from the template in
        // defaultAttributes.
        this.attributes = ((Map) paramJceInputStream.read(defaultAttributes, 24, false));
        this.itemId = paramJceInputStream.readString(25, false);
    }
}
