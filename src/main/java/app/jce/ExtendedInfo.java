package app.jce;

public final class ExtendedInfo extends com.b.b.a.f_2 {

    public SimpleInfo detail = null;
    public byte mode = 0;
    public String title = "";
    public String subtitle = "";

    static SimpleInfo defaultDetail;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.detail, 0);
        output.b(this.mode, 1);
        // title and subtitle, numbers 2 and 3, are the only guarded fields and the only ones read
        // with false.
        if (this.title != null) {
            output.a(this.title, 2);
        }
        if (this.subtitle != null) {
            output.a(this.subtitle, 3);
        }
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        // This is built on the first read and shared by later reads.
        if (defaultDetail == null) {
            defaultDetail = new SimpleInfo();
        }
        this.detail = (SimpleInfo) input.a(defaultDetail, 0, true);
        this.mode = input.a(this.mode, 1, true);
        this.title = input.a(2, false);
        this.subtitle = input.a(3, false);
    }
}
