/*
 * Serializes index, timestamp and size under tags 0, 1 and 2, always written and read back in that
 * order as required fields; Coconut stores a list of these as its samples.
 */
package com.tencent.turingfd.sdk.qps;

public final class Cranberry extends PrileLia2 {

    public int index = 0;
    public long timestamp = 0L;
    public int size = 0;

    public Cranberry() {
    }

    @Override
    public void writeTo(JceOutputStream2 output) {
        output.write(this.index, 0);
        output.write(this.timestamp, 1);
        output.write(this.size, 2);
    }

    @Override
    public void readFrom(JceInputStream2 input) {
        this.index = input.read(this.index, 0, true);
        this.timestamp = input.read(this.timestamp, 1, true);
        this.size = input.read(this.size, 2, true);
    }
}
