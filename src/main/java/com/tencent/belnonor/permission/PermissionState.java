/*
 * Holds one denied permission's display data for the permission-list screen: its name, title,
 * rationale, guide type and an auto-guided flag. Parcelable lets it travel in Android Parcels,
 * with fields written and read in one fixed order.
 */
package com.tencent.belnonor.permission;

import android.os.Parcel;
import android.os.Parcelable;

public class PermissionState implements Parcelable {

    public String permission;
    /**
     * Empty rather than null when the short constructor is used.
     */
    public String permissionDesc = "";
    public String rationaleDesc = "";
    public int guideType;
    public boolean hasAutoGuided;

    public PermissionState(String permission, int guideType) {

        this.permission = permission;
        this.guideType = guideType;
    }

    public PermissionState(String permission, String permissionDesc, String rationaleDesc,
            int guideType, boolean hasAutoGuided) {

        this.permission = permission;
        this.permissionDesc = permissionDesc;
        this.rationaleDesc = rationaleDesc;
        this.guideType = guideType;
        this.hasAutoGuided = hasAutoGuided;

    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other mismatches every later field.
     */
    protected PermissionState(Parcel in) {
        permission = in.readString();
        permissionDesc = in.readString();
        rationaleDesc = in.readString();
        guideType = in.readInt();
        // The boolean travels as an int, 1 for true and 0 for false.
        hasAutoGuided = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(permission);
        dest.writeString(permissionDesc);
        dest.writeString(rationaleDesc);
        dest.writeInt(guideType);
        dest.writeInt(hasAutoGuided ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public static final Creator<PermissionState> CREATOR = new Creator<PermissionState>() {
        @Override
        public PermissionState createFromParcel(Parcel in) {
            return new PermissionState(in);
        }

        @Override
        public PermissionState[] newArray(int size) {
            return new PermissionState[size];
        }
    };
}
