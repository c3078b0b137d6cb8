/*
 * Holds one recognized field as Jce tags 0 and 1: an integer key for the kind of field and a list
 * of OCRItem units that make up its content.
 */
package com.tencent.ep.dococr.core.protocol.Protocol;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

import java.util.ArrayList;

/**
 * 数据字段，比如姓名，地址等，内容是一个列表
 *
 */
public final class OCRField extends PrileLia {

    /**
     * 数据字段类型
     */
    public int fieldKey = 0;
    /**
     * 字段具体内容
     */
    public ArrayList<OCRItem> items = null;

    static int cache_fieldKey;
    static ArrayList<OCRItem> cache_items = new ArrayList<OCRItem>();

    static {
        // Sample element that tells the stream to decode the entries of tag 1 as OCRItem.
        cache_items.add(new OCRItem());
    }

    public OCRField() {
    }

    public OCRField(int fieldKey, ArrayList<OCRItem> items) {
        this.fieldKey = fieldKey;
        this.items = items;
    }

    @Override
    public void writeTo(JceOutputStream paramJceOutputStream) {
        // The key is a primitive, so it is always written. Only the item list is skipped when
        // null, and readFrom treats both tags as optional.
        paramJceOutputStream.write(fieldKey, 0);
        if (items != null) {
            paramJceOutputStream.write(items, 1);
        }
    }

    @Override
    public void readFrom(JceInputStream paramJceInputStream) {
        fieldKey = paramJceInputStream.read(fieldKey, 0, false);
        items = (ArrayList<OCRItem>) paramJceInputStream.read(cache_items, 1, false);
    }
}
