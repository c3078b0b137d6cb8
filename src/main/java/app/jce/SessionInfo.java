package app.jce;

public final class SessionInfo extends com.b.b.a.f_2 {

    public AccountInfo user = null;
    public Body device = null;

    static AccountInfo defaultUser;
    static Body defaultDevice;

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.user, 0);
        output.a(this.device, 1);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.user = (AccountInfo) input.a(defaultUser, 0, true);
        this.device = (Body) input.a(defaultDevice, 1, true);
    }

    static {
        // Both templates exist from class load, unlike the lazy checks used in other classes here.
        defaultUser = new AccountInfo();
        defaultDevice = new Body();
    }
}
