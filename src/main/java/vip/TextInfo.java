/*
 * Holds eight string fields, appId through extra, encoded in JCE form under tags 0 to 7. Only
 * appId is mandatory: readFrom requires tag 0 and writeTo always writes it, while the other seven
 * are optional on read and written only when non-null.
 */
package vip;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class TextInfo extends PrileLia {
    public String appId;
    public String openId;
    public String token;
    public String nickname;
    public String avatar;
    public String region;
    public String channel;
    public String extra;

    /**
     * All fields start empty rather than null, so a fresh instance writes all eight tags.
     */
    public TextInfo() {
        this.appId = "";
        this.openId = "";
        this.token = "";
        this.nickname = "";
        this.avatar = "";
        this.region = "";
        this.channel = "";
        this.extra = "";
    }

    public void readFrom(JceInputStream jceInputStream) {
        // The true flag makes tag 0 required, so data missing it fails to read.
        this.appId = jceInputStream.readString(0, true);
        this.openId = jceInputStream.readString(1, false);
        this.token = jceInputStream.readString(2, false);
        this.nickname = jceInputStream.readString(3, false);
        this.avatar = jceInputStream.readString(4, false);
        this.region = jceInputStream.readString(5, false);
        this.channel = jceInputStream.readString(6, false);
        this.extra = jceInputStream.readString(7, false);
    }

    public void writeTo(JceOutputStream jceOutputStream) {
        // appId has no null check, unlike the fields below, so it must hold a value whenever
        // writeTo runs.
        jceOutputStream.write(this.appId, 0);
        String str = this.openId;
        if (str != null) {
            jceOutputStream.write(str, 1);
        }
        str = this.token;
        if (str != null) {
            jceOutputStream.write(str, 2);
        }
        str = this.nickname;
        if (str != null) {
            jceOutputStream.write(str, 3);
        }
        str = this.avatar;
        if (str != null) {
            jceOutputStream.write(str, 4);
        }
        str = this.region;
        if (str != null) {
            jceOutputStream.write(str, 5);
        }
        str = this.channel;
        if (str != null) {
            jceOutputStream.write(str, 6);
        }
        str = this.extra;
        if (str != null) {
            jceOutputStream.write(str, 7);
        }
    }
}
