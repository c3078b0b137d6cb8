/*
 * Wraps one IBinder so it can be carried in an Intent extra or a Bundle. Only the strong binder
 * reference is written and read back, and the receiver can pass it to
 * IAccessibilityCallBack.Stub.asInterface to make calls on it.
 */
package com.tencent.belnonor.apps.accessibilityclick.aidl;

import android.os.IBinder;
import android.os.Parcel;

public class IAccessibilityCallBackParcelable implements android.os.Parcelable {
    public IBinder binder;

    public IAccessibilityCallBackParcelable(IBinder binder){
        this.binder = binder;
    }

    public IAccessibilityCallBackParcelable(){}


    public void writeToParcel(Parcel out, int flags) {
        // The binder is the only value written, so readFromParcel reads only one binder back, in
        // the same order.
        out.writeStrongBinder(binder);
    }
    public static final Creator<IAccessibilityCallBackParcelable> CREATOR = new Creator<IAccessibilityCallBackParcelable>() {
        @Override
        public IAccessibilityCallBackParcelable createFromParcel(Parcel in) {
            return readFromParcel(in);
        }
        @Override
        public IAccessibilityCallBackParcelable[] newArray(int size) {
            return createArray(size);
        }
        public IAccessibilityCallBackParcelable readFromParcel(Parcel in) {
            IAccessibilityCallBackParcelable p = new IAccessibilityCallBackParcelable();
            p.binder = in.readStrongBinder();
            return p;
        }
        public IAccessibilityCallBackParcelable[] createArray(int size) {
            return null;
        }
    };

    /**
     * Returns 0 because no file descriptor is marked as contents.
     */
    public int describeContents() {
        return 0;
    }  
}
