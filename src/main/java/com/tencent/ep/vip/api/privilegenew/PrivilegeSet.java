package com.tencent.ep.vip.api.privilegenew;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of rights inside a privilege pack, as the VIP privilege configuration describes it.
 */
public class PrivilegeSet implements Parcelable {

    public int id;

    public String title;

    public String desc;

    public String iconUrl;

    /**
     * Cover picture of the detail style.
     */
    public String detailImg;

    /**
     * Background picture and texts when the set is shown as a banner.
     */
    public String bgImageUrl;

    public String bannerTitle;

    public String bannerDesc;

    public String label;

    /**
     * Display style ("pattern_id"), see PrivilegeSetFactory.
     */
    public int styleId;

    public String comment;

    public int productId;

    public List<PrivilegeRight> rights = new ArrayList<>();

    public PrivilegeSet() {
    }

    public boolean hasRights() {
        return rights != null && !rights.isEmpty();
    }

    /**
     * A set opens its detail page only when it has rights to show there.
     */
    public boolean isJumpable() {
        return hasRights();
    }

    @Override
    public String toString() {
        return "PrivilegeSet{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", styleId=" + styleId +
                ", productId=" + productId +
                ", rights=" + rights +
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
        dest.writeString(this.desc);
        dest.writeString(this.iconUrl);
        dest.writeString(this.detailImg);
        dest.writeString(this.bgImageUrl);
        dest.writeString(this.bannerTitle);
        dest.writeString(this.bannerDesc);
        dest.writeString(this.label);
        dest.writeInt(this.styleId);
        dest.writeString(this.comment);
        dest.writeInt(this.productId);
        dest.writeTypedList(this.rights);
    }

    protected PrivilegeSet(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.desc = in.readString();
        this.iconUrl = in.readString();
        this.detailImg = in.readString();
        this.bgImageUrl = in.readString();
        this.bannerTitle = in.readString();
        this.bannerDesc = in.readString();
        this.label = in.readString();
        this.styleId = in.readInt();
        this.comment = in.readString();
        this.productId = in.readInt();
        this.rights = in.createTypedArrayList(PrivilegeRight.CREATOR);
    }

    public static final Parcelable.Creator<PrivilegeSet> CREATOR = new Parcelable.Creator<PrivilegeSet>() {
        @Override
        public PrivilegeSet createFromParcel(Parcel source) {
            return new PrivilegeSet(source);
        }

        @Override
        public PrivilegeSet[] newArray(int size) {
            return new PrivilegeSet[size];
        }
    };
}
