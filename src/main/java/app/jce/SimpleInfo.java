package app.jce;

public final class SimpleInfo extends com.b.b.a.f_2 {

    public int id = 0;
    public String label = "";

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.id, 0);
        // A null label is skipped, and readFrom reads number 1 with false to match.
        if (this.label != null) {
            output.a(this.label, 1);
        }
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.id = input.a(this.id, 0, true);
        this.label = input.a(1, false);
    }
}
