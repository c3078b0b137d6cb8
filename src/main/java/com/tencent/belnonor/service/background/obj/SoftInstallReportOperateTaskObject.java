/*
 * Parcelable task message that pairs one of five install-report operations with an install entity.
 * It is built directly through the public constructor or recreated from a Parcel. The operation
 * travels as an enum ordinal, -1 for null, followed by the entity as a nested Parcelable.
 */
package com.tencent.belnonor.service.background.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftInstallInfoEntity;

public class SoftInstallReportOperateTaskObject implements Parcelable {

    /**
     * Ordinals are the wire format: a parcel holding 2 reads as UPDATE_INSTALLER only while that
     * constant stays third.
     */
    public enum SoftInstallReportOperation {
        ADD,
        CHECK,
        UPDATE_INSTALLER,
        APP_START,
        APP_EXIT,
    }

    private final SoftInstallReportOperation operation;
    private final SoftInstallInfoEntity entity;

    public SoftInstallReportOperateTaskObject(SoftInstallReportOperation operation, SoftInstallInfoEntity entity) {
        this.operation = operation;
        this.entity = entity;
    }

    public SoftInstallReportOperation getOperation() {
        return operation;
    }

    public SoftInstallInfoEntity getEntity() {
        return entity;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.operation == null ? -1 : this.operation.ordinal());
        dest.writeParcelable(this.entity, flags);
    }

    protected SoftInstallReportOperateTaskObject(Parcel in) {
        int tmpOperation = in.readInt();
        // A null operation written as -1 reads back as null, and any other int indexes values()
        // and must be in the range 0 to 4.
        this.operation = tmpOperation == -1 ? null : SoftInstallReportOperation.values()[tmpOperation];
        this.entity = in.readParcelable(SoftInstallInfoEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<SoftInstallReportOperateTaskObject> CREATOR = new Parcelable.Creator<SoftInstallReportOperateTaskObject>() {
        @Override
        public SoftInstallReportOperateTaskObject createFromParcel(Parcel source) {
            return new SoftInstallReportOperateTaskObject(source);
        }

        @Override
        public SoftInstallReportOperateTaskObject[] newArray(int size) {
            return new SoftInstallReportOperateTaskObject[size];
        }
    };
}
