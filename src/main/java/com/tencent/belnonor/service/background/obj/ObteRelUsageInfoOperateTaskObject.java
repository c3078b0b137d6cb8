/*
 * Parcelable task message that pairs one of four usage operations with a usage entity. The
 * operation travels as its enum ordinal and the entity as a nested Parcelable. The Parcel
 * constructor reads them back in the same order they are written.
 */
package com.tencent.belnonor.service.background.obj;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.sdk.softuseinfoupload.processors.ObteRelUsageInfoEntity;

public class ObteRelUsageInfoOperateTaskObject implements Parcelable {

    /**
     * Constants are sent by ordinal, so inserting or reordering them changes how already written
     * parcels are read.
     */
    public enum ObteRelUsageOperation {
        ADD,
        UPLOAD,
        APP_START,
        APP_EXIT,
    }

    private final ObteRelUsageOperation operation;
    private final ObteRelUsageInfoEntity entity;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.operation == null ? -1 : this.operation.ordinal());
        dest.writeParcelable(this.entity, flags);
    }

    protected ObteRelUsageInfoOperateTaskObject(Parcel in) {
        int tmpOperation = in.readInt();
        this.operation = tmpOperation == -1 ? null : ObteRelUsageOperation.values()[tmpOperation];
        // The entity class's loader is passed so the nested Parcelable can be recreated.
        this.entity = in.readParcelable(ObteRelUsageInfoEntity.class.getClassLoader());
    }

    public static final Parcelable.Creator<ObteRelUsageInfoOperateTaskObject> CREATOR = new Parcelable.Creator<ObteRelUsageInfoOperateTaskObject>() {
        @Override
        public ObteRelUsageInfoOperateTaskObject createFromParcel(Parcel source) {
            return new ObteRelUsageInfoOperateTaskObject(source);
        }

        @Override
        public ObteRelUsageInfoOperateTaskObject[] newArray(int size) {
            return new ObteRelUsageInfoOperateTaskObject[size];
        }
    };
}
