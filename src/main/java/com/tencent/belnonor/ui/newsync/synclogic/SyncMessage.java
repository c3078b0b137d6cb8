/*
 * Carries one sync event through the queue: event, state and result codes, a retry flag, and an
 * extras Bundle for named ints and nested record bundles. It is Parcelable so the queue can keep
 * it in a Bundle, but only the four fields pass through the parcel, and a message rebuilt by
 * CREATOR has empty extras.
 */
package com.tencent.belnonor.ui.newsync.synclogic;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SyncMessage implements Parcelable {

    private int mSyncEvent;
    private int mSyncState;
    private int mSyncResult;
    private boolean mRetryDo = true;
    private int syncLimit = 200;
    private Bundle mExtra;

    public SyncMessage(int syncState, int syncEvent, int syncResult) {
        this.mExtra = new Bundle();
        this.mSyncState = syncState;
        this.mSyncEvent = syncEvent;
        this.mSyncResult = syncResult;
    }

    /**
     * Reads in the order writeToParcel writes: event, state, result, then the retry flag as a
     * byte; changing one order without the other swaps the fields.
     */
    protected SyncMessage(Parcel in) {
        mExtra = new Bundle();
        mSyncEvent = in.readInt();
        mSyncState = in.readInt();
        mSyncResult = in.readInt();
        mRetryDo = in.readByte() != 0;
    }

    public int getSyncEvent() {
        return mSyncEvent;
    }

    public int getSyncState() {
        return mSyncState;
    }

    public int getSyncResult() {
        return mSyncResult;
    }

    /**
     * @return 当前event 是否执行不成功需要尝试重试执行
     */
    public boolean isRetryDo() {
        return mRetryDo;
    }

    public void setRetryDo(boolean retryDo) {
        this.mRetryDo = retryDo;
    }

    public void setSyncResult(int mSyncResult) {
        this.mSyncResult = mSyncResult;
    }

    public void putExtraInt(String key, int value) {
        mExtra.putInt(key, value);
    }

    /**
     * An absent key gives -1 instead of Bundle's default 0, so callers can tell missing from zero.
     */
    public int getExtraInt(String key) {
        return mExtra.getInt(key, -1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSyncEvent);
        dest.writeInt(mSyncState);
        dest.writeInt(mSyncResult);
        dest.writeByte((byte) (mRetryDo ? 1 : 0));
    }

    @Override
    public String toString() {
        return "SyncMessage{" +
                "mSyncEvent=" + mSyncEvent +
                ", mSyncState=" + mSyncState +
                ", mSyncResult=" + mSyncResult +
                ", mRetryDo=" + mRetryDo +
                '}';
    }

    public static final Parcelable.Creator<SyncMessage> CREATOR = new Parcelable.Creator<SyncMessage>() {
        public SyncMessage createFromParcel(Parcel in) {
            return new SyncMessage(in);
        }

        public SyncMessage[] newArray(int size) {
            return new SyncMessage[size];
        }
    };

    /**
     * Null is ignored, so an earlier PROCESS_RECORDS bundle stays in place; setResultRecords
     * behaves the same way.
     */
    public void setProcessRecords(Bundle b) {
        if (b == null)
            return;
        mExtra.putBundle("PROCESS_RECORDS", b);
    }

    public void setResultRecords(Bundle b) {
        if (b == null)
            return;
        mExtra.putBundle("RESULT_RECORDS", b);
    }

    public Bundle getProcessRecords() {
        return mExtra.getBundle("PROCESS_RECORDS");
    }

    /**
     * Codes outside 0 to 100 are dropped: setArgs(101) stores nothing and getArgs then returns -1.
     */
    public void setArgs(int eventCode){
        if (eventCode < 0 || eventCode > 100)
            return;
        mExtra.putInt("ARGS",eventCode);
    }

    public int getArgs(){
        return mExtra.getInt("ARGS",-1);
    }

    /**
     * Null unless setResultRecords was called with a bundle.
     */
    public Bundle getResultRecords() {
        return mExtra.getBundle("RESULT_RECORDS");
    }

}
