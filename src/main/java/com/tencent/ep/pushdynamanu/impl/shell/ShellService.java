/*
 * Placeholder service that service creation is redirected to when the real service class fails to
 * load; each lifecycle method only logs and otherwise keeps the platform defaults.
 */
package com.tencent.ep.pushdynamanu.impl.shell;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.tencent.wscl.wslib.platform.Logger;

public class ShellService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        Logger.i("TMF_PUSH_PushManuShellService", "onBind");
        // Returning null gives binding clients no interface to call.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("TMF_PUSH_PushManuShellService", "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.i("TMF_PUSH_PushManuShellService", "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("TMF_PUSH_PushManuShellService", "onStartCommand");
        // Keeps the default start mode that Service returns.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.i("TMF_PUSH_PushManuShellService", "onUnbind");
        return super.onUnbind(intent);
    }
}
