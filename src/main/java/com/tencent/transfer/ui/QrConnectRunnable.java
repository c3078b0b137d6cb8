package com.tencent.transfer.ui;

import java.lang.ref.WeakReference;

/**
 * Joins the sender whose code was scanned: the sender's hotspot is named "tCTf1-" plus its
 * encoded device name, and that name is what the receiver logic connects by.
 */
final class QrConnectRunnable implements Runnable {

    private static final String AP_PREFIX = "tCTf1-";

    private final WeakReference<CodeCaptureActivity> activityRef;

    QrConnectRunnable(CodeCaptureActivity activity) {
        activityRef = new WeakReference<CodeCaptureActivity>(activity);
    }

    @Override
    public void run() {
        CodeCaptureActivity activity = activityRef.get();
        if (activity == null) {
            return;
        }
        String ssid = activity.ssid;
        String apInfo = null;
        if (ssid != null && ssid.startsWith(AP_PREFIX)) {
            apInfo = ssid.substring(AP_PREFIX.length());
        }
        CodeCaptureActivity.connectAp(activity, apInfo);
    }
}
