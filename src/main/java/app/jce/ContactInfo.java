/*
 * Carries three strings, name, phone and email, under tags 0, 1 and 2. All three are written
 * unconditionally and all three are required when read back.
 */
package app.jce;

public final class ContactInfo extends com.qq.taf.jce.PrileLia {

    public String name = "";
    public String phone = "";
    public String email = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.name, 0);
        output.write(this.phone, 1);
        output.write(this.email, 2);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.name = input.readString(0, true);
        this.phone = input.readString(1, true);
        this.email = input.readString(2, true);
    }
}
