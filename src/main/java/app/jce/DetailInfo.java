package app.jce;

public final class DetailInfo extends com.b.b.a.f_2 {

    public byte kind = 0;
    public String source = "";
    public String target = "";
    public String owner = "";
    public String group = "";
    public String path = "";
    public short weight = 0;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        // kind is a byte and goes through b, while the short weight goes through a.
        output.b(this.kind, 0);
        output.a(this.source, 1);
        output.a(this.target, 2);
        output.a(this.owner, 3);
        output.a(this.group, 4);
        output.a(this.path, 5);
        output.a(this.weight, 6);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.kind = input.a(this.kind, 0, true);
        this.source = input.a(1, true);
        this.target = input.a(2, true);
        this.owner = input.a(3, true);
        this.group = input.a(4, true);
        this.path = input.a(5, true);
        // weight, number 6, is the only field read with false; numbers 0 to 5 use true.
        this.weight = input.a(this.weight, 6, false);
    }
}
