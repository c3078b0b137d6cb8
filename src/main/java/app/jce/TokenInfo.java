package app.jce;

/**
 * Numbers 0 to 3 are written unguarded and all read with true. Keep both methods in step when
 * adding a field.
 */
public final class TokenInfo extends com.b.b.a.f_2 {

    public int type = 0;
    public String accessToken = "";
    public String secret = "";
    public String openId = "";

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.type, 0);
        output.a(this.accessToken, 1);
        output.a(this.secret, 2);
        output.a(this.openId, 3);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.type = input.a(this.type, 0, true);
        this.accessToken = input.a(1, true);
        this.secret = input.a(2, true);
        this.openId = input.a(3, true);
    }
}
