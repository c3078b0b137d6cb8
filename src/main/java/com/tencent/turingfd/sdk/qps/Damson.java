/*
 * Serializes a key string at tag 0 and a value string at tag 1, both always written and read as
 * required; Codlin keeps a list of these at tag 24.
 */
package com.tencent.turingfd.sdk.qps;

public final class Damson extends PrileLia2 {
    public String key = "";
    public String value = "";

    public Damson() {
    }

    @Override
    public void writeTo(JceOutputStream2 output) {
        output.write(this.key, 0);
        output.write(this.value, 1);
    }

    @Override
    public void readFrom(JceInputStream2 input) {
        this.key = input.readString(0, true);
        this.value = input.readString(1, true);
    }
}
