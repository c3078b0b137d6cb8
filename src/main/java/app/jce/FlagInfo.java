package app.jce;

public final class FlagInfo extends com.b.b.a.f_2 {

    public int count = 0;
    public byte flag = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.count, 0);
        // The byte flag is written through b, while the int count goes through a.
        output.b(this.flag, 1);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.count = input.a(this.count, 0, true);
        this.flag = input.a(this.flag, 1, true);
    }
}
