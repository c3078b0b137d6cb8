/*
 * Opens BelnoNorWebViewActivity with the URL extra from the Intent parameter, passed on under the
 * bundle key "url".
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.content.Intent;
import android.os.Bundle;

import app.AppContext;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.wscl.wslib.platform.FileLog;

public class OpenWebViewTask extends BgTaskBase {

    private static final String TAG = OpenWebViewTask.class.getSimpleName();
    public static final String URL = "URL";

    public OpenWebViewTask(int task, Object param) {
        super(task, param);
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        return true;
    }

    @Override
    public void run() {

        FileLog.logInfo(TAG, "OpenVipResultTask run");
        // Any error, whether from a null or non-Intent parameter or from starting the activity, is
        // logged and swallowed. A missing extra passes a null url on.
        try {
            Intent intent = (Intent) mParam;
            String url = intent.getStringExtra(URL);
            Bundle bundle = new Bundle();
            bundle.putString("url",url);
            BelnoNorWebViewActivity.jumpToMe(AppContext.context, bundle);
        } catch (Throwable e) {
            e.printStackTrace();
            FileLog.logError(TAG, e.toString());
            return;
        }
    }
}
