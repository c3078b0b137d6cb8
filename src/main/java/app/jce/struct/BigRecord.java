/*
 * Defines a recursive record holding lists and maps of itself, a header, a ComplexRecord and
 * several scalars, under sparse JCE tags from 0 to 61. Only tag 0 is required on read. writeTo
 * omits null references and zero values of serial, level and flag. readFrom passes those fields'
 * current values as defaults, so on a fresh instance they round-trip as zero. Ordering looks only
 * at the header.
 */
package app.jce.struct;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;
import com.qq.taf.jce.JceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class BigRecord extends PrileLia implements Comparable
{

    public int kind;
    public long serial;
    public ContentItemStruct header;
    public ArrayList<BigRecord> items;
    public String title;
    public String summary;
    public Map<String, BigRecord> tagMap;
    public int level;
    public Map<BigRecord, BigRecord> pairMap;
    public ArrayList<BigRecord> children;
    public ComplexRecord info;
    public int flag;
    public Map<String, BigRecord> attrs;

    public BigRecord()
    {
        kind = 0;
        serial = 0L;
        header = null;
        items = null;
        title = "";
        summary = "";
        tagMap = null;
        level = 0;
        pairMap = null;
        children = null;
        info = null;
        flag = 0;
        attrs = null;
    }

    public void writeTo(JceOutputStream jceoutputstream)
    {
        jceoutputstream.write(kind, 0);
        // serial, level and flag are sent only when non-zero. For example, serial 0 writes nothing
        // under tag 1, and reading into a new BigRecord leaves serial at 0L.
        if(serial != 0L)
            jceoutputstream.write(serial, 1);
        if(header != null)
            jceoutputstream.write(header, 10);
        if(items != null)
            jceoutputstream.write(items, 20);
        // title and summary start as empty strings, so they are written even when empty; only an
        // explicit null drops tags 30 and 31.
        if(title != null)
            jceoutputstream.write(title, 30);
        if(summary != null)
            jceoutputstream.write(summary, 31);
        if(tagMap != null)
            jceoutputstream.write(tagMap, 32);
        if(level != 0)
            jceoutputstream.write(level, 40);
        if(pairMap != null)
            jceoutputstream.write(pairMap, 41);
        if(children != null)
            jceoutputstream.write(children, 42);
        if(info != null)
            jceoutputstream.write(info, 50);
        if(flag != 0)
            jceoutputstream.write(flag, 60);
        if(attrs != null)
            jceoutputstream.write(attrs, 61);
    }

    public void readFrom(JceInputStream jceinputstream)
    {
        // Reads follow writeTo's ascending tag order. The gaps between tags (2 to 9, 11 to 19 and
        // so on) carry nothing.
        kind = jceinputstream.read(kind, 0, true);
        serial = jceinputstream.read(serial, 1, false);
        header = (ContentItemStruct)jceinputstream.read(defaultHeader, 10, false);
        items = (ArrayList)jceinputstream.read(defaultList, 20, false);
        title = jceinputstream.readString(30, false);
        summary = jceinputstream.readString(31, false);
        tagMap = (Map)jceinputstream.read(defaultNameMap, 32, false);
        level = jceinputstream.read(level, 40, false);
        pairMap = (Map)jceinputstream.read(defaultPairMap, 41, false);
        children = (ArrayList)jceinputstream.read(defaultChildren, 42, false);
        info = (ComplexRecord)jceinputstream.read(defaultInfo, 50, false);
        flag = jceinputstream.read(flag, 60, false);
        attrs = (Map)jceinputstream.read(defaultStringMap, 61, false);
    }

    /**
     * Returns a new empty BigRecord, so a template can yield fresh instances of its type.
     */
    public PrileLia newInit()
    {
        return new BigRecord();
    }

    /**
     * The argument is cast, so a non-BigRecord throws ClassCastException. The result is whatever
     * compareHeader returns.
     */
    public int compareTo(Object obj)
    {
        BigRecord t = (BigRecord)obj;
        int ret = 0;
        ret = compareHeader(t);
        if(ret != 0)
            return ret;
        return ret;
    }

    /**
     * Delegates to JceUtil.compareTo on the two headers, which fills the only slot of rc. Records
     * with equal headers therefore compare as 0, whatever their other fields hold.
     */
    public int compareHeader(BigRecord t)
    {
        int ret = 0;
        int rc[] = new int[1];
        rc[0] = JceUtil.compareTo(header, t.header);
        for(int i = 0; i < rc.length; i++)
        {
            if(rc[i] != 0)
            {
                ret = rc[i];
                return ret;
            }
        }

        return ret;
    }

    static ArrayList<BigRecord> defaultList;
    static ComplexRecord defaultInfo;
    static ContentItemStruct defaultHeader;
    static Map<String, BigRecord> defaultNameMap;
    static Map<BigRecord, BigRecord> defaultPairMap;
    static ArrayList<BigRecord> defaultChildren;
    static Map<String, BigRecord> defaultStringMap;

    /**
     * Each container template holds one BigRecord entry, keyed in the maps by an empty string or
     * by a BigRecord, so the decoder can tell key and value types. These instances are built while
     * BigRecord is still being initialised. Java allows this because their constructors touch no
     * static field.
     */
    static 
    {
        defaultList = new ArrayList<>();
        BigRecord listEntry = new BigRecord();
        defaultList.add(listEntry);
        defaultHeader = new ContentItemStruct();
        defaultNameMap = new HashMap<>();
        BigRecord nameEntry = new BigRecord();
        defaultNameMap.put("", nameEntry);
        defaultPairMap = new HashMap<>();
        BigRecord pairKey = new BigRecord();
        BigRecord pairValue = new BigRecord();
        defaultPairMap.put(pairKey, pairValue);
        defaultChildren = new ArrayList<>();
        BigRecord child = new BigRecord();
        defaultChildren.add(child);
        defaultInfo = new ComplexRecord();
        defaultStringMap = new HashMap<>();
        BigRecord attr = new BigRecord();
        defaultStringMap.put("", attr);
    }
}
