/*
 * Sends background command 4149 with a null parameter through BgCmdAccessor during startup.
 */
package app.startup.task;

import android.os.Parcelable;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;

public class StartReceiverTask implements Runnable {
    @Override
    public void run() {
        BgCmdAccessor.sendCommandWithParam(4149, (Parcelable) null);
    }
}
