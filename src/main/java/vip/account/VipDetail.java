/*
 * Account and membership record with fourteen tagged fields, used as the nested struct inside
 * VipDetailHolder and VipInfoWrapper. readFrom and writeTo must keep the same tag for each field,
 * numbered 0 to 13 in declaration order, and these tags must also match the peer that reads or
 * writes this struct.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class VipDetail extends PrileLia {

    public int    type        = 0;
    public long   uin         = 0;
    public String openId      = "";
    public String nickname    = "";
    public String avatarUrl   = "";
    public int    vipLevel    = 0;
    public int    vipStatus   = 0;
    public String accessToken = "";
    public String refreshToken= "";
    public String serverCode  = "";
    public String vck         = "";
    public String payToken    = "";
    public String sessionKey  = "";
    public String extraInfo   = "";

    public VipDetail() {}

    /**
     * Tags 0 to 2 (type, uin, openId) are required, so the stream treats a missing one as an
     * error; tags 3 to 13 are optional, and an absent numeric tag leaves its field at the value it
     * already holds.
     */
    public void readFrom(JceInputStream paramJceInputStream) {
        this.type = paramJceInputStream.read(this.type, 0, true);
        this.uin = paramJceInputStream.read(this.uin, 1, true);
        this.openId = paramJceInputStream.readString(2, true);
        this.nickname = paramJceInputStream.readString(3, false);
        this.avatarUrl = paramJceInputStream.readString(4, false);
        this.vipLevel = paramJceInputStream.read(this.vipLevel, 5, false);
        this.vipStatus = paramJceInputStream.read(this.vipStatus, 6, false);
        this.accessToken = paramJceInputStream.readString(7, false);
        this.refreshToken = paramJceInputStream.readString(8, false);
        this.serverCode = paramJceInputStream.readString(9, false);
        this.vck = paramJceInputStream.readString(10, false);
        this.payToken = paramJceInputStream.readString(11, false);
        this.sessionKey = paramJceInputStream.readString(12, false);
        this.extraInfo = paramJceInputStream.readString(13, false);
    }

    /**
     * type, uin and openId are always written, while each optional string is skipped when null; a
     * null nickname, for example, produces a stream with no tag 3, which readFrom accepts because
     * tag 3 is optional.
     */
    public void writeTo(JceOutputStream paramJceOutputStream) {
        paramJceOutputStream.write(this.type, 0);
        paramJceOutputStream.write(this.uin, 1);
        paramJceOutputStream.write(this.openId, 2);
        if (this.nickname != null) {
            paramJceOutputStream.write(this.nickname, 3);
        }
        if (this.avatarUrl != null) {
            paramJceOutputStream.write(this.avatarUrl, 4);
        }
        // vipLevel and vipStatus are primitives, so they are always written even though readFrom
        // treats them as optional.
        paramJceOutputStream.write(this.vipLevel, 5);
        paramJceOutputStream.write(this.vipStatus, 6);
        if (this.accessToken != null) {
            paramJceOutputStream.write(this.accessToken, 7);
        }
        if (this.refreshToken != null) {
            paramJceOutputStream.write(this.refreshToken, 8);
        }
        if (this.serverCode != null) {
            paramJceOutputStream.write(this.serverCode, 9);
        }
        if (this.vck != null) {
            paramJceOutputStream.write(this.vck, 10);
        }
        if (this.payToken != null) {
            paramJceOutputStream.write(this.payToken, 11);
        }
        if (this.sessionKey != null) {
            paramJceOutputStream.write(this.sessionKey, 12);
        }
        if (this.extraInfo != null) {
            paramJceOutputStream.write(this.extraInfo, 13);
        }
    }
}
