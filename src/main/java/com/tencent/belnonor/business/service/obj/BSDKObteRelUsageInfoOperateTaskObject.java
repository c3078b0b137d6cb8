/*
 * A Parcelable message that pairs an operation type with an optional usage entity, so a task can
 * travel inside an Intent. writeToParcel and the Parcel constructor must read and write in the
 * same order: first an int ordinal (-1 for a null type), then the entity parcelable.
 */
package com.tencent.belnonor.business.service.obj;

import android.os.Parcel;
import android.os.Parcelable;

public class BSDKObteRelUsageInfoOperateTaskObject implements Parcelable {
    /**
     * Only ordinals are parcelled, so reordering or inserting constants changes how parcels
     * already created are read. The report service shown acts only on ADD and UPLOAD.
     */
    public enum OperateType {
        ADD,
        UPLOAD,
        APP_START,
        APP_EXIT
    }

    private final OperateType operateType;
    private final BSDKObteRelUsageInfoEntity entity;

    public BSDKObteRelUsageInfoOperateTaskObject(OperateType operateType, BSDKObteRelUsageInfoEntity entity) {
        this.operateType = operateType;
        this.entity = entity;
    }

    public OperateType getOperateType() {
        return operateType;
    }

    public BSDKObteRelUsageInfoEntity getEntity() {
        return entity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes -1 as the marker for a null type. For example, UPLOAD is written as 1.
        parcel.writeInt(this.operateType == null ? -1 : this.operateType.ordinal());
        parcel.writeParcelable(this.entity, i);
    }

    protected BSDKObteRelUsageInfoOperateTaskObject(Parcel in) {
        int tmpOperateType = in.readInt();
        // Reverses the ordinal mapping, so 1 is read back as UPLOAD and -1 as null.
        this.operateType = tmpOperateType == -1 ? null : OperateType.values()[tmpOperateType];
        this.entity = in.readParcelable(BSDKObteRelUsageInfoEntity.class.getClassLoader());
    }

    /**
     * Parcelable requires this public static field named CREATOR so the platform can rebuild
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<BSDKObteRelUsageInfoOperateTaskObject> CREATOR = new Parcelable.Creator<BSDKObteRelUsageInfoOperateTaskObject>() {
        @Override
        public BSDKObteRelUsageInfoOperateTaskObject createFromParcel(Parcel source) {
            return new BSDKObteRelUsageInfoOperateTaskObject(source);
        }

        @Override
        public BSDKObteRelUsageInfoOperateTaskObject[] newArray(int size) {
            return new BSDKObteRelUsageInfoOperateTaskObject[size];
        }
    };
}
