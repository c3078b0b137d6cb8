/*
 * Writes and reads a record of version, flags and an item list through tagged streams at tags 0, 1
 * and 2. Zero ints and a null list are left out when writing. Reading treats every tag as optional
 * and passes each int's current value, and a shared one-item list for the items tag.
 */
package com.tencent.turingfd.sdk.qps;

import java.util.ArrayList;

public final class QpsRecord extends PrileLia2 {

    /**
     * One-item list built once at class load and passed to read for tag 2 by every instance.
     */
    public static ArrayList<QpsItem> defaultItems;

    static {
        ArrayList<QpsItem> arrayList = new ArrayList<>();
        defaultItems = arrayList;
        arrayList.add(new QpsItem());
    }

    public int version = 0;
    public int flags = 0;

    public ArrayList<QpsItem> items = null;

    @Override
    public PrileLia2 newInstance() {
        return new QpsRecord();
    }

    @Override
    public void writeTo(JceOutputStream2 jceOutputStream) {
        int i = version;
        // With version 0 and flags 2, only tag 1 and, if items is non-null, tag 2 are written.
        if (i != 0) {
            jceOutputStream.write(i, 0);
        }
        int i2 = flags;
        if (i2 != 0) {
            jceOutputStream.write(i2, 1);
        }
        ArrayList<QpsItem> arrayList = items;
        if (arrayList != null) {
            jceOutputStream.write(arrayList, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream2 jceInputStream) {
        version = jceInputStream.read(version, 0, false);
        flags = jceInputStream.read(flags, 1, false);
        // The shared defaultItems list is passed, not this instance's items field.
        items = (ArrayList<QpsItem>) jceInputStream.read(defaultItems, 2, false);
    }
}
