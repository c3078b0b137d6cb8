/*
 * Serializes a record of 29 fields under tags 0 to 28; writeTo emits them in ascending tag order
 * and readFrom reads them back in the same order. Tags 0 to 7 and 16 are always written, the other
 * strings, lists, nested records and the byte array only when non-null, and the ints at tags 13,
 * 14, 19 and 23 only when non-zero. readFrom reads tags 0 to 7 with the required flag set and
 * every later tag with it cleared. Templates for list and record reads are built lazily on first
 * read and kept in static fields shared by all instances.
 */
package com.tencent.turingfd.sdk.qps;

import java.util.ArrayList;

public final class Codlin extends PrileLia2 {
    public static byte[] defaultData;

    public static Coconut defaultExtra;

    public static Cumquat defaultProfile;

    public static ArrayList<Core> defaultDetails;

    public static ArrayList<Damson> defaultEntries;

    public static Guava defaultOptions;

    public static Herbaceous defaultMeta;

    /**
     * This is the package's own Date record, not java.util.Date; createTime uses the same type.
     */
    public static Date defaultTimeRange;

    public static ArrayList<Filbert> defaultItems;

    public String author = "";
    public int code = 0;
    public int count = 0;
    public Cumquat config = null;
    public Coconut extra = null;
    public int flags = 0;
    public ArrayList<Core> details = null;
    public ArrayList<Damson> entries = null;
    public Guava options = null;
    public Herbaceous meta = null;
    public String source = "";
    public Date createTime = null;
    public String summary = "";
    public String id = "";
    public String url = "";
    public long timestamp = 0L;
    public byte[] data = null;
    public int level = 0;
    public String title = "";
    public int status = 0;
    public ArrayList<Filbert> items = null;
    public String token = "";
    public int width = 0;
    public int height = 0;
    public String subtitle = "";
    public String description = "";
    public String iconUrl = "";
    public String imageUrl = "";
    public int type = 0;

    public Codlin() {
    }

    @Override
    public void writeTo(JceOutputStream2 output) {
        output.write(this.timestamp, 0);
        output.write(this.id, 1);
        output.write(this.items, 2);
        output.write(this.type, 3);
        output.write(this.token, 4);
        output.write(this.status, 5);
        output.write(this.code, 6);
        output.write(this.title, 7);
        // A null string is skipped, but an empty one, the field default, is still written, so a
        // fresh instance emits every optional string tag.
        if (this.subtitle != null) {
            output.write(this.subtitle, 8);
        }
        if (this.summary != null) {
            output.write(this.summary, 9);
        }
        if (this.url != null) {
            output.write(this.url, 10);
        }
        if (this.imageUrl != null) {
            output.write(this.imageUrl, 11);
        }
        if (this.iconUrl != null) {
            output.write(this.iconUrl, 12);
        }
        // A width of 0 is omitted, so a zero width and a missing tag 13 produce the same output;
        // height, count and flags behave alike.
        if (this.width != 0) {
            output.write(this.width, 13);
        }
        if (this.height != 0) {
            output.write(this.height, 14);
        }
        if (this.description != null) {
            output.write(this.description, 15);
        }
        // level is written even when 0, unlike the other optional ints, yet readFrom reads tag 16
        // as not required.
        output.write(this.level, 16);
        if (this.author != null) {
            output.write(this.author, 17);
        }
        if (this.source != null) {
            output.write(this.source, 18);
        }
        if (this.count != 0) {
            output.write(this.count, 19);
        }
        if (this.config != null) {
            output.write(this.config, 20);
        }
        if (this.createTime != null) {
            output.write(this.createTime, 21);
        }
        if (this.extra != null) {
            output.write(this.extra, 22);
        }
        if (this.flags != 0) {
            output.write(this.flags, 23);
        }
        if (this.entries != null) {
            output.write(this.entries, 24);
        }
        if (this.details != null) {
            output.write(this.details, 25);
        }
        if (this.meta != null) {
            output.write(this.meta, 26);
        }
        if (this.options != null) {
            output.write(this.options, 27);
        }
        if (this.data != null) {
            output.write(this.data, 28);
        }
    }

    @Override
    public void readFrom(JceInputStream2 input) {
        // Tags are read in the order writeTo emits them; the numeric reads pass the current field
        // value as their first argument.
        this.timestamp = input.read(this.timestamp, 0, true);
        this.id = input.readString(1, true);
        // The list template holds one Filbert and is created only once; the Damson and Core list
        // templates below follow the same pattern.
        if (defaultItems == null) {
            defaultItems = new ArrayList<>();
            defaultItems.add(new Filbert());
        }
        this.items = (ArrayList) input.read(defaultItems, 2, true);
        this.type = input.read(this.type, 3, true);
        this.token = input.readString(4, true);
        this.status = input.read(this.status, 5, true);
        this.code = input.read(this.code, 6, true);
        this.title = input.readString(7, true);
        // From tag 8 on, every field is read with required false, matching the tags writeTo may
        // leave out.
        this.subtitle = input.readString(8, false);
        this.summary = input.readString(9, false);
        this.url = input.readString(10, false);
        this.imageUrl = input.readString(11, false);
        this.iconUrl = input.readString(12, false);
        this.width = input.read(this.width, 13, false);
        this.height = input.read(this.height, 14, false);
        this.description = input.readString(15, false);
        this.level = input.read(this.level, 16, false);
        this.author = input.readString(17, false);
        this.source = input.readString(18, false);
        this.count = input.read(this.count, 19, false);
        if (defaultProfile == null) {
            defaultProfile = new Cumquat();
        }
        // Each nested-record template is created once and shared, and the cast matches that
        // template's class.
        this.config = (Cumquat) input.read(defaultProfile, 20, false);
        if (defaultTimeRange == null) {
            defaultTimeRange = new Date();
        }
        this.createTime = (Date) input.read(defaultTimeRange, 21, false);
        if (defaultExtra == null) {
            defaultExtra = new Coconut();
        }
        this.extra = (Coconut) input.read(defaultExtra, 22, false);
        this.flags = input.read(this.flags, 23, false);
        if (defaultEntries == null) {
            defaultEntries = new ArrayList<>();
            defaultEntries.add(new Damson());
        }
        this.entries = (ArrayList) input.read(defaultEntries, 24, false);
        if (defaultDetails == null) {
            defaultDetails = new ArrayList<>();
            defaultDetails.add(new Core());
        }
        this.details = (ArrayList) input.read(defaultDetails, 25, false);
        if (defaultMeta == null) {
            defaultMeta = new Herbaceous();
        }
        this.meta = (Herbaceous) input.read(defaultMeta, 26, false);
        if (defaultOptions == null) {
            defaultOptions = new Guava();
        }
        this.options = (Guava) input.read(defaultOptions, 27, false);
        if (defaultData == null) {
            defaultData = new byte[1];
            defaultData[0] = 0;
        }
        this.data = input.readBytes(28, false);
    }
}
