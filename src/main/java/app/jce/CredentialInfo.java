/*
 * Carries three strings under tags 0, 1 and 2, written in that order and each required on read, so
 * a stream missing any one of them cannot be decoded into this type.
 */
package app.jce;

public final class CredentialInfo extends com.qq.taf.jce.PrileLia {

    public String appId = "";
    public String appKey = "";
    public String appSecret = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.appId, 0);
        output.write(this.appKey, 1);
        output.write(this.appSecret, 2);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.appId = input.readString(0, true);
        this.appKey = input.readString(1, true);
        this.appSecret = input.readString(2, true);
    }
}
