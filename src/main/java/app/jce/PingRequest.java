package app.jce;

/**
 * All five fields, numbers 0 to 4, are written without null checks and read with true.
 */
public final class PingRequest extends com.b.b.a.f_2 {

    public String appName = "";
    public String appVersion = "";
    public int osType = 0;
    public int buildNumber = 0;
    public String extra = "";

    @Override
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.appName, 0);
        output.a(this.appVersion, 1);
        output.a(this.osType, 2);
        output.a(this.buildNumber, 3);
        output.a(this.extra, 4);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        this.appName = input.a(0, true);
        this.appVersion = input.a(1, true);
        this.osType = input.a(this.osType, 2, true);
        this.buildNumber = input.a(this.buildNumber, 3, true);
        this.extra = input.a(4, true);
    }
}
