package app.jce;

public final class IdNameInfo extends com.b.b.a.f_2 {

    public int startIndex = 0;
    public int count = 0;
    public String keyword = "";

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.startIndex, 0);
        output.a(this.count, 1);
        output.a(this.keyword, 2);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        // All three numbers are read with true, and the ints pass their current value in.
        this.startIndex = input.a(this.startIndex, 0, true);
        this.count = input.a(this.count, 1, true);
        this.keyword = input.a(2, true);
    }
}
