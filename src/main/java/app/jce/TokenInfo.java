/*
 * Holds an int type and three strings, accessToken, secret and openId, under tags 0 to 3. All four
 * are always written and required on read.
 */
package app.jce;

public final class TokenInfo extends com.qq.taf.jce.PrileLia {

    public int type = 0;
    public String accessToken = "";
    public String secret = "";
    public String openId = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.type, 0);
        output.write(this.accessToken, 1);
        output.write(this.secret, 2);
        output.write(this.openId, 3);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.type = input.read(this.type, 0, true);
        this.accessToken = input.readString(1, true);
        this.secret = input.readString(2, true);
        this.openId = input.readString(3, true);
    }
}
