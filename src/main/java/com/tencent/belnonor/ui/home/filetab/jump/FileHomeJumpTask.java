/*
 * Holds a jump type and an extra int for opening the file tab, on top of PrimaryTab, and flattens
 * both ints into a Parcel that CREATOR reads back through the Parcel constructor.
 */
package com.tencent.belnonor.ui.home.filetab.jump;

import android.os.Parcel;
import android.os.Parcelable;

import app.home.tab.PrimaryTab;

/**
 * 描述：导航到文件Tab的任务信息
 */
public class FileHomeJumpTask extends PrimaryTab implements Parcelable {

    private int jumpType = 0;

    /**
     * Has no setter, so only the Parcel constructor assigns it; otherwise it stays 0.
     */
    private int jumpExtra = 0;

    public FileHomeJumpTask() {}

    /**
     * Reads jumpType, then jumpExtra, the same order writeToParcel writes them; if the two orders
     * differed, the values would swap.
     */
    protected FileHomeJumpTask(Parcel in) {
        jumpType = in.readInt();
        jumpExtra = in.readInt();
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public int getJumpExtra() {
        return jumpExtra;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.jumpType);
        dest.writeInt(this.jumpExtra);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FileHomeJumpTask> CREATOR = new Creator<FileHomeJumpTask>() {
        @Override
        public FileHomeJumpTask createFromParcel(Parcel in) {
            return new FileHomeJumpTask(in);
        }

        @Override
        public FileHomeJumpTask[] newArray(int size) {
            return new FileHomeJumpTask[size];
        }
    };
}
