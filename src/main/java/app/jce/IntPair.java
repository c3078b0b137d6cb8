package app.jce;

public final class IntPair extends com.b.b.a.f_2 {

    public int first = 0;
    public int second = 0;

    public IntPair() {
    }

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.first, 0);
        output.a(this.second, 1);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.first = input.a(this.first, 0, true);
        // Only number 1 is read with false; number 0 is read with true.
        this.second = input.a(this.second, 1, false);
    }
}
