/*
 * A tab action that carries a sync request, its mode and its retry records to SyncBaseFragment,
 * and can travel in a Parcel. startSync builds a one-message queue for an event, saves the queue's
 * message store and the event in extras, and marks the task as syncing. When an event is saved and
 * the state is syncing, show first clears the retry flag on that event's record and sets its
 * result to 1. It then calls preToSync with the records and syncMode.
 */
package com.tencent.belnonor.ui.newsync.syncmain.syncjumptask;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import app.home.tab.TertiaryTab;
import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;
import com.tencent.belnonor.ui.newsync.SyncBaseFragment;
import com.tencent.belnonor.ui.newsync.synclogic.SyncMessage;
import com.tencent.belnonor.ui.newsync.synclogic.SyncMessageQueue;

public class SyncTask extends TertiaryTab implements Parcelable {

    private int state = -1; // -1：未设置，1：同步中

    private Bundle extras;
    private int syncMode = 200;

    public void setState(int state) {
        this.state = state;
    }

    /**
     * Sync Retry相关前台类对应的key，保存到bundle中
     */
    public void setRetryRecords(Bundle bundle) {
        // extras is created by the no-arg constructor. A new bundle replaces any earlier one under
        // the same key.
        extras.putBundle("SYNC_RETRY_RECORDS", bundle);
    }

    /**
     * 返回Sync Retry相关的消息记录
     */
    public Bundle getRetryRecords() {
        if (extras == null) {
            return null;
        }
        return extras.getBundle("SYNC_RETRY_RECORDS");
    }

    public void startSync(int event) {
        SyncMessage message = new SyncMessage(1, event, 0);
        SyncMessageQueue queue = new SyncMessageQueue();
        queue.offer(message);
        queue.setRetryEvent(event);
        // resetRecord later looks up this store by the event number as a decimal string, for
        // example "3" for event 3.
        setRetryRecords(queue.getMessageStore());
        setInitEvent(event);
        setState(1);
    }

    //save the initial sync event
    public void setInitEvent(int event) {
        extras.putInt("SYNC_INIT_EVENT", event);
    }

    //get the initial sync event, -1 if none was saved
    public int getInitEvent() {
        return extras.getInt("SYNC_INIT_EVENT", -1);
    }

    //setting the syncMode
    public void setSyncMode(int mode) {
        syncMode = mode;
    }


    public SyncTask() {
        extras = new Bundle();
    }

    @Override
    public void show(BelnoNorHomePageBaseFragment parent) {
        if (getInitEvent() != -1) {//have a failure point ,need reset it
            if (state == 1) {
                resetRecord(getInitEvent());
            }
        }
        ((SyncBaseFragment) parent).preToSync(getRetryRecords(), syncMode);
    }

    //重置失败记录
    private void resetRecord(int event) {
        // Returns without change when no event is saved, no records exist, or the event has no
        // stored message.
        if (event == -1) {
            return;
        }
        Bundle bundle = getRetryRecords();
        if (bundle == null) {
            return;
        }
        SyncMessage message = bundle.getParcelable(Integer.toString(event));
        if (message == null) {
            return;
        }
        message.setRetryDo(false);
        message.setSyncResult(1);
        bundle.putParcelable(Integer.toString(event), message);
        setRetryRecords(bundle);
    }

    protected SyncTask(Parcel in) {
        // Fields are read in the same order writeToParcel writes them: state, syncMode, then
        // extras.
        state = in.readInt();
        syncMode = in.readInt();
        extras = in.readBundle(getClass().getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(state);
        dest.writeInt(syncMode);
        dest.writeBundle(extras);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SyncTask> CREATOR = new Creator<SyncTask>() {
        @Override
        public SyncTask createFromParcel(Parcel source) {
            return new SyncTask(source);
        }

        @Override
        public SyncTask[] newArray(int size) {
            return new SyncTask[size];
        }
    };
}
