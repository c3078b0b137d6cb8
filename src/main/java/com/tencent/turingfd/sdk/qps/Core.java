/*
 * Serializes five ints, left, top, right and bottom followed by layer, under tags 0 to 4; writeTo
 * always writes all five and readFrom reads them back in the same order with the required flag
 * set. Nothing checks that right is at least left or bottom at least top.
 */
package com.tencent.turingfd.sdk.qps;

public final class Core extends PrileLia2 {

    public int left = 0;
    public int top = 0;
    public int right = 0;
    public int bottom = 0;
    public int layer = 0;

    public Core() {
    }

    @Override
    public void writeTo(JceOutputStream2 output) {
        output.write(this.left, 0);
        output.write(this.top, 1);
        output.write(this.right, 2);
        output.write(this.bottom, 3);
        output.write(this.layer, 4);
    }

    @Override
    public void readFrom(JceInputStream2 input) {
        this.left = input.read(this.left, 0, true);
        this.top = input.read(this.top, 1, true);
        this.right = input.read(this.right, 2, true);
        this.bottom = input.read(this.bottom, 3, true);
        this.layer = input.read(this.layer, 4, true);
    }
}
