/*
 * Carries a previous and a current network state as a Parcelable. Each state is written as its
 * enum ordinal so it fits in one int, and -1 stands for an unset state.
 */
package com.tencent.belnonor.service.background.obj;

import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 网络状变化接收器传送的数据
 */
public class NetworkChangeObject implements Parcelable {

    /**
     * 前一个状态，若为空则未记录
     */
    public NetworkInfo.State previousState;
    /**
     * 当前状态
     */
    public NetworkInfo.State currentState;

    public NetworkChangeObject() {
    }

    /** 实现Parcelable接口**/
    public static final Creator<NetworkChangeObject> CREATOR = new Creator<NetworkChangeObject>() {

        @Override
        public NetworkChangeObject createFromParcel(Parcel in) {
            return new NetworkChangeObject(in);
        }

        @Override
        public NetworkChangeObject[] newArray(int size) {
            return new NetworkChangeObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order matters: the previous state is written first and the Parcel constructor reads it
        // first, with -1 marking null.
        out.writeInt(previousState == null ? -1 : previousState.ordinal());
        out.writeInt(currentState == null ? -1 : currentState.ordinal());
    }

    /** 实现Parcelable接口结束 **/

    protected NetworkChangeObject(Parcel in) {

        int tmpPreviousState = in.readInt();
        // The int is used as an index into values(), so -1 gives null and any other value must be
        // a valid ordinal.
        this.previousState = tmpPreviousState == -1 ? null : NetworkInfo.State.values()[tmpPreviousState];
        int tmpCurrentState = in.readInt();
        this.currentState = tmpCurrentState == -1 ? null : NetworkInfo.State.values()[tmpCurrentState];

    }
}
