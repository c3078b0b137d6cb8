/*
 * Result object returned to JS callers after a task. It carries tokens, error details, progress, a
 * timestamp, account info and lists of ids, and it crosses processes as a Parcel. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, which is not
 * declaration order: accountInfo sits between displayName and extra. Any added field must go into
 * both methods at the same position.
 */
package com.tencent.qqpim.apps.startreceiver.access;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 返回给JS的回调结果
 *
 */
public class JSCallbackResultObject implements Parcelable {

    /**
     * OpenID
     */
    public String openId;

    /**
     * AccessToken
     */
    public String accessToken;

    /**
     * RefreshToken
     */
    public String refreshToken;

    /**
     * 提示的错误信息
     */
    public String errorMsg;

    /**
     * 错误码，返回给JS判定，runtime错误
     */
    public int resultCode;

    /**
     * 回调类型
     */
    public int resultType;

    /**
     * 包名
     */
    public String packageName = "";

    /**
     * 签名
     */
    public String signature;

    /**
     * 统计分析上报原始数据
     */
    public byte[] rawData;

    /**
     * 上报标题
     */
    public String title = "";

    /**
     * 上报正文
     */
    public String summary;

    /**
     * 图标链接
     */
    public String avatarUrl = "";

    /**
     * 展示的昵称，和title类似
     */
    public String displayName = "";

    /**
     * 备用字段
     */
    public String extra = "";

    /**
     * 帐号信息
     */
    public JSAccountInfo accountInfo;

    /**
     * 有些接口，无法返回对象（登出成功、只返回id列表）的json字符串返回给JS
     */
    public ArrayList<String> itemList;

    /**
     * 只需要简单提示的消息
     */
    public String message;

    /**
     * 进度[0-1]
     */
    public float progress;

    /**
     * 成功或失败
     */
    public boolean success;

    /**
     * 使用时间戳，如备份恢复时间戳
     */
    public long timestamp;

    /**
     * 出错的基础数据id，用于出错回传给js
     */
    public ArrayList<String> failedIds;

    @Override
    public int describeContents() {
        return 0;
    }

    public JSCallbackResultObject() {
    }

    /**
     * The empty-string defaults on the fields hold only for new instances. A copy read from a
     * Parcel takes whatever was written, including null.
     */
    protected JSCallbackResultObject(Parcel in) {
        this.openId = in.readString();
        this.accessToken = in.readString();
        this.refreshToken = in.readString();
        this.errorMsg = in.readString();
        this.resultCode = in.readInt();
        this.resultType = in.readInt();
        this.packageName = in.readString();
        this.signature = in.readString();
        // createByteArray returns null when a null array was written, so a null rawData
        // round-trips as null.
        this.rawData = in.createByteArray();
        this.title = in.readString();
        this.summary = in.readString();
        this.avatarUrl = in.readString();
        this.displayName = in.readString();
        // Read at this position, after displayName and before extra, because writeToParcel writes
        // it there.
        this.accountInfo = in.readParcelable(JSAccountInfo.class.getClassLoader());
        this.extra = in.readString();
        // createStringArrayList gives null for a null list written by writeStringList, so itemList
        // and failedIds may be null after reading.
        this.itemList = in.createStringArrayList();
        this.message = in.readString();
        this.progress = in.readFloat();
        // success travels as an int, 1 for true and 0 for false. Any other value reads as false.
        this.success = in.readInt() == 1;
        this.timestamp = in.readLong();
        this.failedIds = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.openId);
        dest.writeString(this.accessToken);
        dest.writeString(this.refreshToken);
        dest.writeString(this.errorMsg);
        dest.writeInt(this.resultCode);
        dest.writeInt(this.resultType);
        dest.writeString(this.packageName);
        dest.writeString(this.signature);
        dest.writeByteArray(this.rawData);
        dest.writeString(this.title);
        dest.writeString(this.summary);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.displayName);
        dest.writeParcelable(this.accountInfo, flags);
        dest.writeString(this.extra);
        dest.writeStringList(this.itemList);
        dest.writeString(this.message);
        // progress is written as given. Nothing here keeps it within the documented 0 to 1 range.
        dest.writeFloat(this.progress);
        dest.writeInt(this.success ? 1 : 0);
        dest.writeLong(this.timestamp);
        // failedIds is the last field. Anything appended to the write order must be read after it
        // in the constructor as well.
        dest.writeStringList(this.failedIds);
    }

    public static final Parcelable.Creator<JSCallbackResultObject> CREATOR = new Parcelable.Creator<JSCallbackResultObject>() {
        @Override
        public JSCallbackResultObject createFromParcel(Parcel source) {
            return new JSCallbackResultObject(source);
        }

        @Override
        public JSCallbackResultObject[] newArray(int size) {
            return new JSCallbackResultObject[size];
        }
    };
}
