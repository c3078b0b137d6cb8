/*
 * Bundles an AccountInfo under tag 0 and a Body under tag 1, and both are required on read.
 */
package app.jce;

public final class SessionInfo extends com.qq.taf.jce.PrileLia {

    public AccountInfo user = null;
    public Body device = null;

    static AccountInfo defaultUser;
    static Body defaultDevice;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.user, 0);
        output.write(this.device, 1);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.user = (AccountInfo) input.read(defaultUser, 0, true);
        this.device = (Body) input.read(defaultDevice, 1, true);
    }

    static {
        // The two templates are built once at class load and give the reader the struct types for
        // tags 0 and 1.
        defaultUser = new AccountInfo();
        defaultDevice = new Body();
    }
}
