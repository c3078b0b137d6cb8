/*
 * Holds three ints encoded under tags 1, 2 and 3, numbering from 1 rather than 0, and all three
 * are required on read.
 */
package app.jce;

public final class IntTriple extends com.qq.taf.jce.PrileLia {

    public int first = 0;
    public int second = 0;
    public int third = 0;

    public IntTriple() {
    }

    public IntTriple(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        // Tag numbers here start at 1, and readFrom must use the same numbers, because a value
        // written under tag 1 is found only by reading tag 1.
        output.write(this.first, 1);
        output.write(this.second, 2);
        output.write(this.third, 3);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.first = input.read(this.first, 1, true);
        this.second = input.read(this.second, 2, true);
        this.third = input.read(this.third, 3, true);
    }
}
