package com.tencent.ep.vip.api.privilegenew;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One right (privilege) of a privilege set, as the VIP privilege configuration describes it.
 */
public class PrivilegeRight implements Parcelable {

    public int id;

    public String title;

    /**
     * The "desc" of the configuration, shown under the title.
     */
    public String subTitle;

    /**
     * Small icon ("s_icon").
     */
    public String iconUrl;

    /**
     * Big picture ("b_icon").
     */
    public String imageUrl;

    public String comment;

    /**
     * Pictures and texts of the right's detail page.
     */
    public String innerImageUrl;

    public String innerIconUrl;

    public String innerTitle;

    public String innerDesc;

    /**
     * Kind of entry the right opens.
     */
    public int entry;

    public String entryUrlH5;

    public String entryUrlAndroid;

    public String packageName;

    public int productId;

    public String lowVersion;

    public String highVersion;

    public PrivilegeRight() {
    }

    @Override
    public String toString() {
        return "PrivilegeRight{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", entry=" + entry +
                ", productId=" + productId +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order of the Parcel constructor.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.subTitle);
        dest.writeString(this.iconUrl);
        dest.writeString(this.imageUrl);
        dest.writeString(this.comment);
        dest.writeString(this.innerImageUrl);
        dest.writeString(this.innerIconUrl);
        dest.writeString(this.innerTitle);
        dest.writeString(this.innerDesc);
        dest.writeInt(this.entry);
        dest.writeString(this.entryUrlH5);
        dest.writeString(this.entryUrlAndroid);
        dest.writeString(this.packageName);
        dest.writeInt(this.productId);
        dest.writeString(this.lowVersion);
        dest.writeString(this.highVersion);
    }

    protected PrivilegeRight(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.subTitle = in.readString();
        this.iconUrl = in.readString();
        this.imageUrl = in.readString();
        this.comment = in.readString();
        this.innerImageUrl = in.readString();
        this.innerIconUrl = in.readString();
        this.innerTitle = in.readString();
        this.innerDesc = in.readString();
        this.entry = in.readInt();
        this.entryUrlH5 = in.readString();
        this.entryUrlAndroid = in.readString();
        this.packageName = in.readString();
        this.productId = in.readInt();
        this.lowVersion = in.readString();
        this.highVersion = in.readString();
    }

    public static final Parcelable.Creator<PrivilegeRight> CREATOR = new Parcelable.Creator<PrivilegeRight>() {
        @Override
        public PrivilegeRight createFromParcel(Parcel source) {
            return new PrivilegeRight(source);
        }

        @Override
        public PrivilegeRight[] newArray(int size) {
            return new PrivilegeRight[size];
        }
    };
}
