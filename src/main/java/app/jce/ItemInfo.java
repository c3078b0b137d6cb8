package app.jce;

/**
 * Numbers 0 to 3 are all read with true, with three ints coming before the one string label.
 */
public final class ItemInfo extends com.b.b.a.f_2 {

    public int type = 0;
    public int subType = 0;
    public int level = 0;
    public String label = "";

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.type, 0);
        output.a(this.subType, 1);
        output.a(this.level, 2);
        output.a(this.label, 3);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.type = input.a(this.type, 0, true);
        this.subType = input.a(this.subType, 1, true);
        this.level = input.a(this.level, 2, true);
        this.label = input.a(3, true);
    }
}
