/*
 * Holds three ints under tags 1, 2 and 3, each required on read, and its stream layout matches
 * IntTriple field for field.
 */
package app.jce;

public final class IntTriple2 extends com.qq.taf.jce.PrileLia {

    public int first = 0;
    public int second = 0;
    public int third = 0;

    public IntTriple2() {
    }

    public IntTriple2(int first, int second, int third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        // The constructor values go out in order under tags 1 to 3; for example, new IntTriple2(7,
        // 8, 9) writes 7 at tag 1, 8 at tag 2 and 9 at tag 3.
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
