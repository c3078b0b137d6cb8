/*
 * A tab action whose show finishes the activity hosting the given fragment. It carries no state
 * through a Parcel.
 */
package com.tencent.belnonor.ui.newsync.syncmain.syncjumptask;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import app.home.tab.TertiaryTab;
import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;
import com.tencent.wscl.wslib.platform.FileLog;

public class ExitAppTask extends TertiaryTab implements Parcelable {
    @Override
    public void show(BelnoNorHomePageBaseFragment activity) {
        FileLog.logInfo(toString(),"excuTask");
        // getActivity is null when the fragment is detached, and then nothing happens. A failure
        // from finish is logged rather than thrown.
        Activity ac = activity.getActivity();
        if (ac != null) {
            try {
                ac.finish();
            } catch (Exception e) {
                FileLog.logError(toString(),e.toString());
            }
        }
    }

    public ExitAppTask() {
    }

    protected ExitAppTask(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes nothing, matching the Parcel constructor, which reads nothing. Both must change
     * together if fields are added.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Parcelable.Creator<ExitAppTask> CREATOR = new Parcelable.Creator<ExitAppTask>() {
        @Override
        public ExitAppTask createFromParcel(Parcel source) {
            return new ExitAppTask(source);
        }

        @Override
        public ExitAppTask[] newArray(int size) {
            return new ExitAppTask[size];
        }
    };


}
