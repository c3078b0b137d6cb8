/*
 * Mutable description of one task that can be passed between processes as a Parcel.
 */
package com.tencent.qqpimsecure.goldcore.sdk.common.data;

import android.os.Parcel;
import android.os.Parcelable;

public class GoldTask implements Parcelable
{
    public int taskId;
    public int reward;
    public int total;
    public int remaining;
    public int type;

    public GoldTask(int id, int reward, int total, int type) {
        this.taskId = id;
        this.reward = reward;
        this.total = total;
        // Remaining starts equal to total; GoldInfo lowers it later from the cloud and local
        // states.
        this.remaining = total;
        this.type = type;
    }

    /**
     * Writes five ints in a fixed order that parseTask reads back, so adding or reordering fields
     * must change both together.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.taskId);
        dest.writeInt(this.reward);
        dest.writeInt(this.total);
        dest.writeInt(this.remaining);
        dest.writeInt(this.type);
    }

    public static final Parcelable.Creator<GoldTask> CREATOR = new Parcelable.Creator<GoldTask>() {
        @Override
        public GoldTask createFromParcel(Parcel in) {
            return parseTask(in);
        }

        @Override
        public GoldTask[] newArray(int size) {
            // Used by the framework to size arrays of parceled tasks; the entries start as null.
            return newTaskArray(size);
        }
    	
        private GoldTask parseTask(Parcel in) {
            int id = in.readInt();
            int reward = in.readInt();
            int total = in.readInt();
            // the parceled remaining count is restored after the constructor sets it to total
            int remaining = in.readInt();
            int type = in.readInt();
            GoldTask task = new GoldTask(id, reward, total, type);
            task.remaining = remaining;
            return task;
        }
        
        private GoldTask[] newTaskArray(int size) {
            return new GoldTask[size];
        }
    };

	@Override
	public int describeContents() {
		// No file descriptors are written, so no content flags are reported.
		return 0;
	}
};
