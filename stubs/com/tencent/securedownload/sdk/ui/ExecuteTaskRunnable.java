// Stand-in for the secure-download SDK's shortcut-screen report task: sends one report request
// off the main thread.
package com.tencent.securedownload.sdk.ui;

import com.tencent.securedownload.sdk.model.ReportRequest;

class ExecuteTaskRunnable implements Runnable {

    private final ShortCutActivity activity;
    private final ReportRequest request;

    ExecuteTaskRunnable(ShortCutActivity activity, ReportRequest request) {
        this.activity = activity;
        this.request = request;
    }

    @Override
    public void run() {
        request.send();
    }
}
