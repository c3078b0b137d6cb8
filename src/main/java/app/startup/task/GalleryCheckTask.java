/*
 * Logs a run marker, then sends background command 4138 with a null parameter through
 * BgCmdAccessor.
 */
package app.startup.task;

import android.os.Parcelable;

import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.wscl.wslib.platform.FileLog;

public class GalleryCheckTask implements Runnable {
    @Override
    public void run() {
        FileLog.logInfo("CheckGalleryTaks", "run");
        BgCmdAccessor.sendCommandWithParam(4138, (Parcelable) null);
    }
}
