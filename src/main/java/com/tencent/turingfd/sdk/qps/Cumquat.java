/*
 * Serializes a name under tag 0, always written and read as required, plus a tag string at tag 1
 * and a nested Dew at tag 2, each written only when non-null and read as optional. readFrom builds
 * the Dew template once and keeps it in a static field shared by all instances.
 */
package com.tencent.turingfd.sdk.qps;

public final class Cumquat extends PrileLia2 {
    public static Dew defaultDew;

    public String name = "";
    public String tag = "";
    public Dew detail = null;

    public Cumquat() {
    }

    @Override
    public void writeTo(JceOutputStream2 output) {
        output.write(this.name, 0);
        if (this.tag != null) {
            output.write(this.tag, 1);
        }
        if (this.detail != null) {
            output.write(this.detail, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream2 input) {
        this.name = input.readString(0, true);
        this.tag = input.readString(1, false);
        if (defaultDew == null) {
            defaultDew = new Dew();
        }
        this.detail = (Dew) input.read(defaultDew, 2, false);
    }
}
