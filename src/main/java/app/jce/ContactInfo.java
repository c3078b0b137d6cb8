package app.jce;

/**
 * Three strings, numbers 0 to 2, are unguarded on write and read with true.
 */
public final class ContactInfo extends com.b.b.a.f_2 {

    public String name = "";
    public String phone = "";
    public String email = "";

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.name, 0);
        output.a(this.phone, 1);
        output.a(this.email, 2);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.name = input.a(0, true);
        this.phone = input.a(1, true);
        this.email = input.a(2, true);
    }
}
