/*
 * Serializes eleven fields under tags 0 to 10 in tag order, which differs from field declaration
 * order. name, type and ratio (tags 0 to 2) are always written and read as required; flag (tag 7)
 * is always written but read as optional. Strings at tags 3 to 5 and the Integer lists at 8 and 10
 * are written only when non-null, timestamp (6) and mode (9) only when non-zero.
 */
package com.tencent.turingfd.sdk.qps;

import java.util.ArrayList;

public final class Durian extends PrileLia2 {
    public static ArrayList<Integer> defaultExtraCodes;

    public static ArrayList<Integer> defaultCodes;

    public int flag = 0;
    public String name = "";
    public float ratio = 0.0F;
    public String brand = "";
    public String model = "";
    public ArrayList<Integer> codes = null;
    public int mode = 0;
    public int type = 0;
    public String osVersion = "";
    public long timestamp = 0L;
    public ArrayList<Integer> extraCodes = null;

    public Durian() {
    }

    @Override
    public void writeTo(JceOutputStream2 output) {
        output.write(this.name, 0);
        output.write(this.type, 1);
        output.write(this.ratio, 2);
        if (this.brand != null) {
            output.write(this.brand, 3);
        }
        if (this.model != null) {
            output.write(this.model, 4);
        }
        if (this.osVersion != null) {
            output.write(this.osVersion, 5);
        }
        // A zero timestamp is left out, so it and a missing tag 6 produce the same output.
        if (this.timestamp != 0) {
            output.write(this.timestamp, 6);
        }
        output.write(this.flag, 7);
        if (this.codes != null) {
            output.write(this.codes, 8);
        }
        if (this.mode != 0) {
            output.write(this.mode, 9);
        }
        if (this.extraCodes != null) {
            output.write(this.extraCodes, 10);
        }
    }

    @Override
    public void readFrom(JceInputStream2 input) {
        this.name = input.readString(0, true);
        this.type = input.read(this.type, 1, true);
        this.ratio = input.read(this.ratio, 2, true);
        this.brand = input.readString(3, false);
        this.model = input.readString(4, false);
        this.osVersion = input.readString(5, false);
        this.timestamp = input.read(this.timestamp, 6, false);
        this.flag = input.read(this.flag, 7, false);
        // Each list template is a single Integer 0, built on first read and kept in a static field
        // shared by all instances.
        if (defaultCodes == null) {
            defaultCodes = new ArrayList<>();
            defaultCodes.add(Integer.valueOf(0));
        }
        this.codes = (ArrayList) input.read(defaultCodes, 8, false);
        this.mode = input.read(this.mode, 9, false);
        if (defaultExtraCodes == null) {
            defaultExtraCodes = new ArrayList<>();
            defaultExtraCodes.add(Integer.valueOf(0));
        }
        this.extraCodes = (ArrayList) input.read(defaultExtraCodes, 10, false);
    }
}
