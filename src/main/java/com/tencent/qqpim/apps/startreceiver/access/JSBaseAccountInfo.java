package com.tencent.qqpim.apps.startreceiver.access;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 返回JS的基础帐号信息，由{@link JSAccountInfo}携带
 * 各帐号类型只填写自己用到的字段，其余保持null
 */
public class JSBaseAccountInfo implements Parcelable {

    /**
     * 帐号
     */
    public String account;

    /**
     * 用户token
     */
    public String userToken;

    public String secret;

    /**
     * 登录key
     */
    public String loginKey;

    /**
     * QQ OpenID
     */
    public String openId;

    /**
     * QQ号
     */
    public String qqAccount;

    public String qqUin;

    /**
     * 微信 OpenID
     */
    public String wxOpenId;

    public String unionId;

    public String uin;

    public String authKey;

    /**
     * 用户头像地址
     */
    public String faceUrl;

    /**
     * 用户名称
     */
    public String nickName;

    public JSBaseAccountInfo() {
    }

    /**
     * Read order must follow writeToParcel exactly.
     */
    protected JSBaseAccountInfo(Parcel in) {
        this.account = in.readString();
        this.userToken = in.readString();
        this.secret = in.readString();
        this.loginKey = in.readString();
        this.openId = in.readString();
        this.qqAccount = in.readString();
        this.qqUin = in.readString();
        this.wxOpenId = in.readString();
        this.unionId = in.readString();
        this.uin = in.readString();
        this.authKey = in.readString();
        this.faceUrl = in.readString();
        this.nickName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.account);
        dest.writeString(this.userToken);
        dest.writeString(this.secret);
        dest.writeString(this.loginKey);
        dest.writeString(this.openId);
        dest.writeString(this.qqAccount);
        dest.writeString(this.qqUin);
        dest.writeString(this.wxOpenId);
        dest.writeString(this.unionId);
        dest.writeString(this.uin);
        dest.writeString(this.authKey);
        dest.writeString(this.faceUrl);
        dest.writeString(this.nickName);
    }

    public static final Parcelable.Creator<JSBaseAccountInfo> CREATOR = new Parcelable.Creator<JSBaseAccountInfo>() {
        @Override
        public JSBaseAccountInfo createFromParcel(Parcel source) {
            return new JSBaseAccountInfo(source);
        }

        @Override
        public JSBaseAccountInfo[] newArray(int size) {
            return new JSBaseAccountInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
