/*
 * Bundles the fields of one callback result, such as ids, messages, status numbers, strings,
 * string lists and a nested account info, so it can travel as an Android Parcelable. writeToParcel
 * writes every field in a fixed order. The Parcel constructor, reached through CREATOR, reads the
 * fields in exactly that order, so the two must be kept in step.
 */
package com.tencent.belnonor.common.webview;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class JSCallbackResultObject implements Parcelable {
    public String callbackId;
    public String resultMessage;
    public String resultType;
    public String resultSource;
    public int resultStatus;
    public int resultCount;
    /**
     * These empty-string defaults only hold for objects made with the no-argument constructor; the
     * Parcel constructor overwrites them with whatever was written, including null.
     */
    public String extraData = "";
    public String signature;
    public byte[] rawBytes;
    public String title = "";
    public String content;
    public String url = "";
    public String picUrl = "";
    public JSAccountInfo accountInfo;
    public String summary = "";
    public ArrayList<String> itemList;
    public String tag;
    public float progress;
    public boolean success;
    public long timestamp;
    public ArrayList<String> idList;

    public JSCallbackResultObject() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding, removing or moving a field here needs the same change in the Parcel constructor,
        // or every later read picks up the wrong value or type.
        dest.writeString(this.callbackId);
        dest.writeString(this.resultMessage);
        dest.writeString(this.resultType);
        dest.writeString(this.resultSource);
        dest.writeInt(this.resultStatus);
        dest.writeInt(this.resultCount);
        dest.writeString(this.extraData);
        dest.writeString(this.signature);
        // Parcel records a null array, and createByteArray on the reading side gives null back, so
        // rawBytes may stay null.
        dest.writeByteArray(this.rawBytes);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeString(this.picUrl);
        dest.writeParcelable(this.accountInfo, flags);
        dest.writeString(this.summary);
        dest.writeStringList(this.itemList);
        dest.writeString(this.tag);
        dest.writeFloat(this.progress);
        // Stored as 1 or 0; the reader treats only 1 as true.
        dest.writeInt(this.success ? 1 : 0);
        dest.writeLong(this.timestamp);
        dest.writeStringList(this.idList);
    }

    protected JSCallbackResultObject(Parcel in) {
        this.callbackId = in.readString();
        this.resultMessage = in.readString();
        this.resultType = in.readString();
        this.resultSource = in.readString();
        this.resultStatus = in.readInt();
        this.resultCount = in.readInt();
        this.extraData = in.readString();
        this.signature = in.readString();
        this.rawBytes = in.createByteArray();
        this.title = in.readString();
        this.content = in.readString();
        this.url = in.readString();
        this.picUrl = in.readString();
        // The JSAccountInfo class loader is passed so the nested parcelable's CREATOR can be found
        // when unmarshalling.
        this.accountInfo = in.readParcelable(JSAccountInfo.class.getClassLoader());
        this.summary = in.readString();
        this.itemList = in.createStringArrayList();
        this.tag = in.readString();
        this.progress = in.readFloat();
        this.success = in.readInt() == 1;
        this.timestamp = in.readLong();
        this.idList = in.createStringArrayList();
    }

    public static final Creator<JSCallbackResultObject> CREATOR = new Creator<JSCallbackResultObject>() {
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
