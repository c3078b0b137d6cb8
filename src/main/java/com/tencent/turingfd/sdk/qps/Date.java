/*
 * Serializes a type int at tag 0, always written, and start and end times at tags 1 and 2, written
 * only when non-zero and read as optional, so a time of 0 and a missing tag produce the same
 * output.
 */
package com.tencent.turingfd.sdk.qps;

public final class Date extends PrileLia2 {
    public int type = 0;
    public long startTime = 0L;
    public long endTime = 0L;

    public Date() {
    }

    @Override
    public void writeTo(JceOutputStream2 output) {
        output.write(this.type, 0);
        if (this.startTime != 0) {
            output.write(this.startTime, 1);
        }
        if (this.endTime != 0) {
            output.write(this.endTime, 2);
        }
    }

    @Override
    public void readFrom(JceInputStream2 input) {
        this.type = input.read(this.type, 0, true);
        this.startTime = input.read(this.startTime, 1, false);
        this.endTime = input.read(this.endTime, 2, false);
    }
}
