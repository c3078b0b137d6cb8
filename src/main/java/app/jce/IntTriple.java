package app.jce;

public final class IntTriple extends com.b.b.a.f_2 {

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
    public void writeTo(com.b.b.a.e_2 output) {
        // Numbering starts at 1 here, not 0, and readFrom uses the same numbers 1 to 3.
        output.a(this.first, 1);
        output.a(this.second, 2);
        output.a(this.third, 3);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.first = input.a(this.first, 1, true);
        this.second = input.a(this.second, 2, true);
        this.third = input.a(this.third, 3, true);
    }
}
