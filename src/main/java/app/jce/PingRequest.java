/*
 * Encodes app name and version strings, two ints for OS type and build number, and an extra string
 * under tags 0 to 4. Every field is written unconditionally and required on read, so a stream
 * lacking any of the five tags, extra included, is rejected.
 */
package app.jce;

public final class PingRequest extends com.qq.taf.jce.PrileLia {

    public String appName = "";
    public String appVersion = "";
    public int osType = 0;
    public int buildNumber = 0;
    public String extra = "";

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        output.write(this.appName, 0);
        output.write(this.appVersion, 1);
        output.write(this.osType, 2);
        output.write(this.buildNumber, 3);
        output.write(this.extra, 4);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.appName = input.readString(0, true);
        this.appVersion = input.readString(1, true);
        this.osType = input.read(this.osType, 2, true);
        this.buildNumber = input.read(this.buildNumber, 3, true);
        this.extra = input.readString(4, true);
    }
}
