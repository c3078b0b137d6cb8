/*
 * Carries the texts, image, show flag, auto-backup flag and confirm-dialog texts for one scene's
 * permission dialog, and can be passed through an Android Parcel. PermissionTipsParser fills one
 * per scene, and writeToParcel and the Parcel constructor must handle the fields in the same
 * order. Fields start as empty strings, but the parser copies map values that may be null over
 * them.
 */
package com.tencent.belnonor.common.configfile.parse.permissiontips;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionBackParam implements Parcelable {
    public PermissionType type;
    public String title = "";
    public String desc = "";
    public String button = "";
    public String image = "";
    public boolean show = false;// 此场景下是否显示弹窗
    public boolean openAutoBackup;
    public String confirmTitle = "";
    public String confirmDesc = "";
    public String confirmOk = "";
    public String confirmContinue = "";
    public String confirmCancel = "";

    public PermissionBackParam() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the enum ordinal, not the toInt flag, with -1 marking a null type. For example,
        // SURVIVE is written as ordinal 2 even though its flag is 1, so both sides must share the
        // same constant order.
        dest.writeInt(this.type == null ? -1 : this.type.ordinal());
        dest.writeString(this.title);
        dest.writeString(this.desc);
        dest.writeString(this.button);
        dest.writeString(this.image);
        dest.writeByte(this.show ? (byte) 1 : (byte) 0);
        dest.writeByte(this.openAutoBackup ? (byte) 1 : (byte) 0);
        dest.writeString(this.confirmTitle);
        dest.writeString(this.confirmDesc);
        dest.writeString(this.confirmOk);
        dest.writeString(this.confirmContinue);
        dest.writeString(this.confirmCancel);
    }

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them. Any change to one
     * method must be mirrored in the other.
     */
    protected PermissionBackParam(Parcel in) {
        int tmpType = in.readInt();
        this.type = tmpType == -1 ? null : PermissionType.values()[tmpType];
        this.title = in.readString();
        this.desc = in.readString();
        this.button = in.readString();
        this.image = in.readString();
        this.show = in.readByte() != 0;
        this.openAutoBackup = in.readByte() != 0;
        this.confirmTitle = in.readString();
        this.confirmDesc = in.readString();
        this.confirmOk = in.readString();
        this.confirmContinue = in.readString();
        this.confirmCancel = in.readString();
    }

    /**
     * Android unparcels instances through this static CREATOR, which hands each Parcel to the
     * protected constructor.
     */
    public static final Creator<PermissionBackParam> CREATOR = new Creator<PermissionBackParam>() {
        @Override
        public PermissionBackParam createFromParcel(Parcel source) {
            return new PermissionBackParam(source);
        }

        @Override
        public PermissionBackParam[] newArray(int size) {
            return new PermissionBackParam[size];
        }
    };
}
