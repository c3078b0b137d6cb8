/*
 * Parcelable envelope that pairs an Operation with an optional SoftUseInfoEntity so it can travel
 * inside an Intent to the upload service. The parcel holds the operation ordinal (or -1 for null),
 * then one byte for the enabled flag, then the entity. The Parcel constructor reads them back in
 * exactly that order, so both sides must change together.
 */
package com.tencent.belnonor.sdk.softuseinfoupload;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftUseInfoEntity;

public class SoftwareUserInfoOperateTaskObject implements Parcelable {

    /**
     * Ordinals are what goes into the parcel, so reordering or inserting constants changes what an
     * already-sent value decodes to.
     */
    public enum Operation {
        ADD, DEL, UPDATE, UPLOAD, UPLOAD_OLD_VERSION, APP_START, APP_EXIT
    }

    private final Operation operation;
    private final SoftUseInfoEntity entity;

    /**
     * Within this class it is only copied to and from the parcel.
     */
    private boolean enabled = false;

    private SoftwareUserInfoOperateTaskObject(Parcel in) {
        int tmpOperation = in.readInt();
        // -1 decodes back to a null operation. Any other value indexes values(), so an
        // out-of-range ordinal throws ArrayIndexOutOfBoundsException.
        this.operation = tmpOperation == -1 ? null : Operation.values()[tmpOperation];
        this.enabled = in.readByte() != 0;
        this.entity = in.readParcelable(SoftUseInfoEntity.class.getClassLoader());
    }

    public SoftwareUserInfoOperateTaskObject(Operation operation, SoftUseInfoEntity entity) {
        this.operation = operation;
        this.entity = entity;
    }

    public Operation getOperation() {
        return operation;
    }

    public SoftUseInfoEntity getEntity() {
        return entity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.operation == null ? -1 : this.operation.ordinal());
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.entity, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SoftwareUserInfoOperateTaskObject> CREATOR = new Creator<SoftwareUserInfoOperateTaskObject>() {
        @Override
        public SoftwareUserInfoOperateTaskObject createFromParcel(Parcel source) {
            return new SoftwareUserInfoOperateTaskObject(source);
        }

        @Override
        public SoftwareUserInfoOperateTaskObject[] newArray(int size) {
            return new SoftwareUserInfoOperateTaskObject[size];
        }
    };
}
