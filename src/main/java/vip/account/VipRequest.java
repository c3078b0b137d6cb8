/*
 * Request body of the membership query, filled by VipQueryClient.requestVip and sent through
 * SharkService2. Tags 0 to 2 are required when read, and writeTo always writes every numeric and
 * boolean field while skipping null strings.
 */
package vip.account;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.PrileLia;

public final class VipRequest extends PrileLia {

    /**
     * requestVip always sets this to 1.
     */
    public int     platform     = 0;
    public long    uin          = 0;
    public String  openId       = "";
    public String  bindAccount  = "";
    public String  loginAccount = "";
    public String  accessToken  = "";
    /**
     * Sent as is in tag 6; requestVip never assigns it.
     */
    public String  appName      = "TXSJGJ_OPEN";
    /**
     * requestVip never sets this, so it is sent as 0.
     */
    public int     sourceId     = 0;
    /**
     * requestVip sets this only for a login account containing a non-digit character; otherwise
     * the empty string is sent, because it is not null.
     */
    public String  token        = "";
    /**
     * Stays 0 unless requestVip is given a positive serviceId.
     */
    public int     serviceId    = 0;
    public boolean needVip      = false;
    public boolean needCard     = false;

    public VipRequest() {}

    public void readFrom(JceInputStream paramJceInputStream) {
        this.platform = paramJceInputStream.read(this.platform, 0, true);
        this.uin = paramJceInputStream.read(this.uin, 1, true);
        this.openId = paramJceInputStream.readString(2, true);
        this.bindAccount = paramJceInputStream.readString(3, false);
        this.loginAccount = paramJceInputStream.readString(4, false);
        this.accessToken = paramJceInputStream.readString(5, false);
        this.appName = paramJceInputStream.readString(6, false);
        this.sourceId = paramJceInputStream.read(this.sourceId, 7, false);
        this.token = paramJceInputStream.readString(8, false);
        this.serviceId = paramJceInputStream.read(this.serviceId, 9, false);
        this.needVip = paramJceInputStream.read(this.needVip, 10, false);
        this.needCard = paramJceInputStream.read(this.needCard, 11, false);
    }

    public void writeTo(JceOutputStream paramJceOutputStream) {
        paramJceOutputStream.write(this.platform, 0);
        paramJceOutputStream.write(this.uin, 1);
        // openId is written without a null check; requestVip copies it from the account's f field.
        paramJceOutputStream.write(this.openId, 2);
        if (this.bindAccount != null) {
            paramJceOutputStream.write(this.bindAccount, 3);
        }
        if (this.loginAccount != null) {
            paramJceOutputStream.write(this.loginAccount, 4);
        }
        if (this.accessToken != null) {
            paramJceOutputStream.write(this.accessToken, 5);
        }
        if (this.appName != null) {
            paramJceOutputStream.write(this.appName, 6);
        }
        paramJceOutputStream.write(this.sourceId, 7);
        if (this.token != null) {
            paramJceOutputStream.write(this.token, 8);
        }
        paramJceOutputStream.write(this.serviceId, 9);
        paramJceOutputStream.write(this.needVip, 10);
        paramJceOutputStream.write(this.needCard, 11);
    }
}
