package app.jce;

/**
 * Field numbers 0 to 12 pair writeTo with readFrom, so renumbering one side alone breaks that
 * pairing.
 */
public final class AccountInfo extends com.b.b.a.f_2 {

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
    public void writeTo(com.b.b.a.e_2 output) {
        output.a(this.userId, 0);
        output.a(this.platform, 1);
        output.a(this.token, 2);
        output.a(this.nickname, 3);
        output.a(this.avatarUrl, 4);
        // Only the fields read with false below are null-guarded here, so a null one is skipped.
        // Numbers 0 to 4 are always passed.
        if (this.region != null) {
            output.a(this.region, 5);
        }
        if (this.country != null) {
            output.a(this.country, 6);
        }
        if (this.city != null) {
            output.a(this.city, 7);
        }
        output.a(this.gender, 8);
        if (this.deviceId != null) {
            output.a(this.deviceId, 9);
        }
        if (this.channel != null) {
            output.a(this.channel, 10);
        }
        output.a(this.isVip, 11);
        output.a(this.level, 12);
    }

    @Override
    public void readFrom(com.b.b.a.d_2 input) {
        // Numbers 0 to 4 are read with true and 5 to 12 with false, matching the null guards in
        // writeTo.
        this.userId = input.a(0, true);
        this.platform = input.a(this.platform, 1, true);
        this.token = input.a(2, true);
        this.nickname = input.a(3, true);
        this.avatarUrl = input.a(4, true);
        this.region = input.a(5, false);
        this.country = input.a(6, false);
        this.city = input.a(7, false);
        this.gender = input.a(this.gender, 8, false);
        this.deviceId = input.a(9, false);
        this.channel = input.a(10, false);
        this.isVip = input.a(this.isVip, 11, false);
        this.level = input.a(this.level, 12, false);
    }
}
