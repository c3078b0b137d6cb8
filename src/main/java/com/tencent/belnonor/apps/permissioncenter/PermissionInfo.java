/*
 * Carries the retain flag, the confirm parameters and the calling source between screens as a
 * Parcelable; writeToParcel and the Parcel constructor must keep the same field order: byte,
 * parcelable, int.
 */
package com.tencent.belnonor.apps.permissioncenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionBackParam;

/**
 * 权限中心页面传递的权限信息
 */
public class PermissionInfo implements Parcelable {
    public enum Source {
        MAIN_SYNC_SUCCESS, // 同步成功之后
        EXIT_APP, // 退出应用之前
        TIMEMACHINE_RECYCLE, // 应用回收站页面
        PERMISSION_CENTER // 权限中心
    }

    /**
     * 弹窗弹出是否是强制性的
     */
    public boolean retainRequired;

    public PermissionBackParam backParam;

    public Source source;

    public static final Creator<PermissionInfo> CREATOR = new Creator<PermissionInfo>() {
        @Override
        public PermissionInfo createFromParcel(Parcel in) {
            return new PermissionInfo(in);
        }

        @Override
        public PermissionInfo[] newArray(int size) {
            return new PermissionInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (retainRequired ? 1 : 0));
        dest.writeParcelable(backParam, flags);
        // The source travels as its enum ordinal, with -1 standing for null; reordering Source
        // changes which value an ordinal maps to, while appending keeps existing ones.
        dest.writeInt(source == null ? -1 : source.ordinal());
    }
    public PermissionInfo() {

    }

    protected PermissionInfo(Parcel in) {
        retainRequired = in.readByte() != 0;
        // PermissionBackParam's class loader is passed so the nested Parcelable can be rebuilt.
        backParam = in.readParcelable(PermissionBackParam.class.getClassLoader());
        int tmpSrc = in.readInt();
        source = tmpSrc == -1 ? null : Source.values()[tmpSrc];
    }
}
