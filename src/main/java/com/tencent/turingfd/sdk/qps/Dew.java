/*
 * Serializes appId, appType, pkgName and signature under tags 0 to 3, always written and read as
 * required, and extra under tag 4, written only when non-null and read as optional. Cumquat
 * carries one of these as its detail at tag 2.
 */
package com.tencent.turingfd.sdk.qps;

public final class Dew extends PrileLia2 {
    public String appId = "";
    public int appType = 0;
    public String pkgName = "";
    public String signature = "";
    public String extra = "";

    public Dew() {
    }

    @Override
    public void writeTo(JceOutputStream2 output) {
        output.write(this.appId, 0);
        output.write(this.appType, 1);
        output.write(this.pkgName, 2);
        output.write(this.signature, 3);
        if (this.extra != null) {
            output.write(this.extra, 4);
        }
    }

    @Override
    public void readFrom(JceInputStream2 input) {
        this.appId = input.readString(0, true);
        this.appType = input.read(this.appType, 1, true);
        this.pkgName = input.readString(2, true);
        this.signature = input.readString(3, true);
        this.extra = input.readString(4, false);
    }
}
