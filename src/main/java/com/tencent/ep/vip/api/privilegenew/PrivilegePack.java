/*
 * Carries one pack's scalar fields and its list of PrivilegeSet entries between processes as a
 * Parcelable. writeToParcel and the Parcel constructor form a pair: they must write and read the
 * same fields in the same order, or every later field is read from the wrong position. CREATOR is
 * how the framework rebuilds an instance, by calling that constructor.
 */
package com.tencent.ep.vip.api.privilegenew;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PrivilegePack implements Parcelable {

    public int id;

    public String title;

    public int platforms;

    public int type;

    public String comment;

    public String desc;

    /**
     * Starts empty for packs built in code; the Parcel constructor replaces it with whatever list
     * was unparceled.
     */
    public List<PrivilegeSet> sets = new ArrayList<>();

    public int productId;

    @Override
    public String toString() {
        return "PrivilegePack{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", platforms=" + platforms +
                ", type=" + type +
                ", comment='" + comment + '\'' +
                ", desc='" + desc + '\'' +
                ", sets=" + sets +
                ", productId=" + productId +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing flattened here is a file descriptor or other special object.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write below is matched one-for-one, in order, by a read in the Parcel constructor;
        // adding or moving a field means changing both.
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeInt(this.platforms);
        dest.writeInt(this.type);
        dest.writeString(this.comment);
        dest.writeString(this.desc);
        // writeTypedList writes a count and then each PrivilegeSet through its own writeToParcel;
        // a null list is written as count -1, which createTypedArrayList turns back into null.
        dest.writeTypedList(sets);
        dest.writeInt(this.productId);
    }

    public PrivilegePack() {
    }

    protected PrivilegePack(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.platforms = in.readInt();
        this.type = in.readInt();
        this.comment = in.readString();
        this.desc = in.readString();
        // Needs PrivilegeSet.CREATOR to read back exactly what PrivilegeSet.writeToParcel wrote,
        // or productId on the next line lands on the wrong bytes.
        this.sets = in.createTypedArrayList(PrivilegeSet.CREATOR);
        this.productId = in.readInt();
    }

    public static final Parcelable.Creator<PrivilegePack> CREATOR = new Parcelable.Creator<PrivilegePack>() {
        @Override
        public PrivilegePack createFromParcel(Parcel source) {
            return new PrivilegePack(source);
        }

        @Override
        public PrivilegePack[] newArray(int size) {
            return new PrivilegePack[size];
        }
    };
}
