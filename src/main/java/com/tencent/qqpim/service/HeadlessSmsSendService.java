/*
 * Accepts start commands and bind requests without acting on them; binding only logs and returns
 * null, and starting returns START_NOT_STICKY.
 */
package com.tencent.qqpim.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.wscl.wslib.platform.FileLog;

public class HeadlessSmsSendService extends Service {
    private static final String TAG = HeadlessSmsSendService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        FileLog.logDebug(TAG, "onBind");
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Does no work on start and ignores the intent; the system will not recreate the service
        // after a kill.
        return START_NOT_STICKY;
    }
}
