/*
 * Maps an account record to and from a JCE tagged stream. writeTo emits thirteen fields under tags
 * 0 to 12, and readFrom reads them back under the same tags in the same ascending order. Tags 0 to
 * 4 are written unconditionally and are required on read. The remaining tags are optional on read,
 * and the optional strings are skipped on write when null, so a null value is simply left out of
 * the stream.
 */
package app.jce;

public final class AccountInfo extends com.qq.taf.jce.PrileLia {

    public String userId = "";
    public int platform = 0;
    public String token = "";
    public String nickname = "";
    public String avatarUrl = "";
    public String region = "";
    public String country = "";
    public String city = "";
    public int gender = 0;
    public String deviceId = "";
    public String channel = "";
    public boolean isVip = true;
    public int level = 0;
    static int sequence = 0;
    static int createdCount = 0;

    @Override
    public void writeTo(com.qq.taf.jce.JceOutputStream output) {
        // Tags 0 to 4 must be present when reading, so these five fields are written without a
        // null check.
        output.write(this.userId, 0);
        output.write(this.platform, 1);
        output.write(this.token, 2);
        output.write(this.nickname, 3);
        output.write(this.avatarUrl, 4);
        if (this.region != null) {
            output.write(this.region, 5);
        }
        if (this.country != null) {
            output.write(this.country, 6);
        }
        if (this.city != null) {
            output.write(this.city, 7);
        }
        output.write(this.gender, 8);
        if (this.deviceId != null) {
            output.write(this.deviceId, 9);
        }
        if (this.channel != null) {
            output.write(this.channel, 10);
        }
        // isVip and level are primitives, so they need no null check; on read, a missing tag 11 or
        // 12 leaves the field at the value passed in as the default.
        output.write(this.isVip, 11);
        output.write(this.level, 12);
    }

    @Override
    public void readFrom(com.qq.taf.jce.JceInputStream input) {
        this.userId = input.readString(0, true);
        this.platform = input.read(this.platform, 1, true);
        this.token = input.readString(2, true);
        this.nickname = input.readString(3, true);
        this.avatarUrl = input.readString(4, true);
        this.region = input.readString(5, false);
        this.country = input.readString(6, false);
        this.city = input.readString(7, false);
        this.gender = input.read(this.gender, 8, false);
        this.deviceId = input.readString(9, false);
        this.channel = input.readString(10, false);
        this.isVip = input.read(this.isVip, 11, false);
        this.level = input.read(this.level, 12, false);
    }
}
