package app.jce;

/**
 * Three strings, numbers 0 to 2, are written unguarded and all read with true.
 */
public final class CredentialInfo extends com.b.b.a.f_2 {

    public String appId = "";
    public String appKey = "";
    public String appSecret = "";

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.appId, 0);
        output.a(this.appKey, 1);
        output.a(this.appSecret, 2);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.appId = input.a(0, true);
        this.appKey = input.a(1, true);
        this.appSecret = input.a(2, true);
    }
}
