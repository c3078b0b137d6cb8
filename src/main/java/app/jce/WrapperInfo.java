package app.jce;

public final class WrapperInfo extends com.b.b.a.f_2 {

    public DetailInfo key = null;
    public String name = "";
    public byte kind = 0;

    static DetailInfo defaultKey;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.key, 0);
        output.a(this.name, 1);
        // The byte kind goes through b on write.
        output.b(this.kind, 2);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        // The DetailInfo template is created on the first read and then shared.
        if (defaultKey == null) {
            defaultKey = new DetailInfo();
        }
        this.key = (DetailInfo) input.a(defaultKey, 0, true);
        this.name = input.a(1, true);
        this.kind = input.a(this.kind, 2, true);
    }
}
