/*
 * Holds two ints under tags 0 and 1. Both are written, but only the first is required on read.
 */
package app.jce;

public final class IntPair extends com.qq.taf.jce.PrileLia {

    public int first = 0;
    public int second = 0;

    public IntPair() {
    }

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.first, 0);
        output.write(this.second, 1);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.first = input.read(this.first, 0, true);
        // If tag 1 is missing, second keeps its current value; for example, it stays 5 after new
        // IntPair(0, 5).
        this.second = input.read(this.second, 1, false);
    }
}
