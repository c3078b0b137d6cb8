/*
 * Bound service that gives every client one binder whose calls forward to the two abstract methods
 * a subclass supplies. The bundle query is handed to TaskExecutor, and the caller's callback is
 * wrapped so each result passes through unchanged. A RemoteException on that path is only logged.
 * The same binder also reports this process's pid, kills a chosen process through a task, and logs
 * heartbeats.
 */
package com.xiaomi.mipush.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Process;
import android.os.RemoteException;

import com.xiaomi.mipush.sdk.aidl.c_2;
import com.xiaomi.mipush.sdk.aidl.d_2;

import eppushm.PushLog;
import eppushm.TaskExecutor;

public abstract class BaseScenePushService extends Service {
    private final d_2.b_2 scenePushBinder = new d_2.b_2() {
        @Override
        public void a(Bundle bundle, c_2 callback) {
            // The query is submitted as a named task instead of running inline on the calling
            // binder thread.
            TaskExecutor.execute("BaseScenePushService_query_push_message", () -> {
                try {
                    // Lets the checked RemoteException be caught here although the call does not declare it.
                    if (false) {
                        throw (RemoteException) null;
                    }
                    BaseScenePushService.this.a(
                            BaseScenePushService.this,
                            bundle,
                            new c_2.b_2() {
                                @Override
                                public void a(int result, Bundle bundle) throws RemoteException {
                                    // A RemoteException thrown here reaches the catch below and is
                                    // logged, not rethrown to the subclass.
                                    callback.a(result, bundle);
                                }
                            }
                    );
                } catch (RemoteException e) {
                    PushLog.logMessage(
                            "BaseScenePushService queryPushMessageInfo exception: "
                                    + e.getMessage()
                    );
                }
            }, false);
        }

        @Override
        public void a(int type, String payload) {
            // Forwarded directly on the calling thread, unlike the bundle query above.
            BaseScenePushService.this.a(type, payload);
        }

        @Override
        public int e() {
            return Process.myPid();
        }

        @Override
        public void b(int pid) {
            // A pid of zero or less means the current process; for example, b(0) kills this
            // service's own process.
            int targetPid = pid > 0 ? pid : Process.myPid();
            // The kill is submitted as a task rather than done inline in the binder call.
            TaskExecutor.execute("killProcess", () -> {
                Process.killProcess(targetPid);
            }, false);
        }

        @Override
        public void f() {
            PushLog.log("BaseScenePushService", "heartbeat");
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same instance held in the final field.
        return scenePushBinder;
    }

    public abstract void a(int i, String str);

    public abstract void a(Context context, Bundle bundle, c_2 callback);
}
