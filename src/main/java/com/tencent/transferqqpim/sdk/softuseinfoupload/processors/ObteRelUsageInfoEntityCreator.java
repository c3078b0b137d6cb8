/*
 * Rebuilds ObteRelUsageInfoEntity objects from a Parcel through the entity's protected constructor
 * and allocates typed arrays for the entity's CREATOR.
 */
package com.tencent.transferqqpim.sdk.softuseinfoupload.processors;

import android.os.Parcel;
import android.os.Parcelable;

final class ObteRelUsageInfoEntityCreator implements Parcelable.Creator {
    ObteRelUsageInfoEntityCreator() {
    }

    public ObteRelUsageInfoEntity createFromParcel(Parcel parcel) {
        return new ObteRelUsageInfoEntity(parcel);
    }

    public ObteRelUsageInfoEntity[] newArray(int i) {
        return new ObteRelUsageInfoEntity[i];
    }
}
