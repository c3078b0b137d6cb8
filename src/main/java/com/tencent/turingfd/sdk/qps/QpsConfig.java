/*
 * Writes and reads a five-field record through tagged streams, using tags 0 to 4. writeTo leaves
 * out type and flag when they are zero and header and rows when they are null, but always writes
 * level. readFrom reads every tag as optional and passes each field's current value, or a shared
 * static object for tags 3 and 4, into the read calls. newInstance gives a fresh record with these
 * defaults.
 */
package com.tencent.turingfd.sdk.qps;

import java.util.ArrayList;

public final class QpsConfig extends PrileLia2 {

    /**
     * Shared object passed to read for tag 3; every instance uses this same one.
     */
    public static QpsBlob defaultConfig = new QpsBlob();

    /**
     * One-element list built once in the static block below and passed to read for tag 4 by every
     * instance.
     */
    public static ArrayList<QpsSubItem> entries;

    static {
        ArrayList<QpsSubItem> arrayList = new ArrayList<>();
        entries = arrayList;
        // The list holds a single default item rather than being empty.
        arrayList.add(new QpsSubItem());
    }

    /**
     * Both ints default to 0, and writeTo skips them at 0, so a reader that finds neither tag
     * keeps 0.
     */
    public int type = 0;
    public int flag = 0;
    /**
     * Defaults to 5, and readFrom keeps that when tag 2 is absent. writeTo always writes tag 2,
     * so the default 5 is sent as before.
     */
    public int level = 5;

    public QpsBlob header = null;
    public ArrayList<QpsSubItem> rows = null;

    @Override
    public PrileLia2 newInstance() {
        // Returns a new record with type 0, flag 0, level 5 and null header and rows.
        return new QpsConfig();
    }

    @Override
    public void writeTo(JceOutputStream2 jceOutputStream) {
        int i = type;
        if (i != 0) {
            // Tags 0 and 1 appear in the output only for nonzero values; for example, type 0 and
            // flag 3 write tag 1 alone.
            jceOutputStream.write(i, 0);
        }
        int i2 = flag;
        if (i2 != 0) {
            jceOutputStream.write(i2, 1);
        }
        jceOutputStream.write(level, 2);
        QpsBlob qpsBlob = header;
        // A null header or rows list leaves tag 3 or 4 out entirely.
        if (qpsBlob != null) {
            jceOutputStream.write(qpsBlob, 3);
        }
        ArrayList<QpsSubItem> arrayList = rows;
        if (arrayList != null) {
            jceOutputStream.write(arrayList, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream2 jceInputStream) {
        // The third argument false marks each tag as optional, and the current field value is
        // passed in for each int.
        type = jceInputStream.read(type, 0, false);
        flag = jceInputStream.read(flag, 1, false);
        level = jceInputStream.read(level, 2, false);
        header = (QpsBlob) jceInputStream.read(defaultConfig, 3, false);
        rows = (ArrayList<QpsSubItem>) jceInputStream.read(entries, 4, false);
    }
}
