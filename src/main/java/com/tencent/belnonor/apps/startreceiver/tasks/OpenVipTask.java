/*
 * Forwards a request to open the VIP web page. It puts the session extra from the Intent in a
 * Bundle and hands it, with TipType.WEBVIEW, to the ActivityCallback service from ServiceRegistry.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;

import app.activity.ActivityCallback;
import app.service.ServiceRegistry;
import com.tencent.wscl.wslib.platform.FileLog;
import storage.TipType;

public class OpenVipTask extends BgTaskBase {

    private static final String TAG = OpenVipTask.class.getSimpleName();

    public OpenVipTask(int task, Object param) {
        super(task, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return false;
    }

    @Override
    public void run() {
        String session = null;
        // A null or non-Intent parameter is logged, and the event is still sent with a null
        // session.
        try {
            Intent intent = (Intent) mParam;
            session = intent.getStringExtra("session");
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
        }

        final Bundle bundle = new Bundle();
        bundle.putString("session", session);

        ServiceRegistry.getInstance().getService(ActivityCallback.class).onEventData(TipType.WEBVIEW, bundle);
    }

}
