/*
 * Receives an installer's result broadcast, logs every extra, and forwards success (errorcode 0)
 * or failure to ThirdInstallerManager under a fixed installer package string. A missing errorcode
 * reads as -1 and counts as failure. Both outcomes also send a timing report when the broadcast
 * carries a non-zero starttime. Any Throwable inside is caught and printed so the receiver never
 * crashes.
 */
package com.tencent.belnonor.apps.obterel.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileLog;

import app.installer.ThirdInstallerManager;

import app.report2.SoftUseUploadController;

import app.device.DeviceInfoFacade;

/**
 * 应用宝安装的结果回调.
 */
public class YYBInstallCallbackReceiver extends BroadcastReceiver {
    private static final String TAG = "YYBInstallCallbackReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            FileLog.logInfo(TAG, "收到广播, errorcode = " + intent.getIntExtra("errorcode", -1) +
                    ",message = " + intent.getStringExtra("message") +
                    ",pname = " + intent.getStringExtra("pname") +
                    ",versioncode = " + intent.getStringExtra("versioncode") +
                    ",filesize = " + intent.getStringExtra("filesize") +
                    ",filepath = " + intent.getStringExtra("filepath") +
                    ",appname = " + intent.getStringExtra("appname") +
                    ",starttime = " + intent.getLongExtra("starttime", 0));
            if (intent.getIntExtra("errorcode", -1) == 0) {
                ThirdInstallerManager.getInstance().sendInstallSuccess(intent.getStringExtra("filepath"), "com.tencent.android.qqdownloader");
                // A starttime of 0, which is also the default when the extra is missing, means no
                // timing is known and no report is sent.
                long beginTime = intent.getLongExtra("starttime", 0);
                if (beginTime != 0) {
                    // Reports the elapsed milliseconds as a string together with the build number
                    // and the outcome label, for example starttime 1000 and a current time of 4500
                    // send "3500".
                    SoftUseUploadController.reportStringParams(33961, false,
                            String.valueOf(DeviceInfoFacade.getBuildNo()), "success",
                            String.valueOf(System.currentTimeMillis() - beginTime));
                    FileLog.logInfo(TAG, "耗时：" + (System.currentTimeMillis() - beginTime));
                }
            } else {
                // An empty or missing versioncode stays 0, and an unparsable one is printed and
                // also left at 0 rather than aborting the failure report.
                String versioncode = intent.getStringExtra("versioncode");
                int versionCodeInt = 0;
                if (!TextUtils.isEmpty(versioncode)) {
                    try {
                        versionCodeInt = Integer.valueOf(versioncode).intValue();
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                ThirdInstallerManager.getInstance().sendInstallFailure(
                        intent.getStringExtra("filepath"),
                        intent.getStringExtra("message"),
                        "com.tencent.android.qqdownloader",
                        intent.getIntExtra("errorcode", -1),
                        intent.getStringExtra("pname"),
                        versionCodeInt);
                // Same timing report as on success, labelled as a failure, and likewise skipped
                // when starttime is 0.
                long beginTime = intent.getLongExtra("starttime", 0);
                if (beginTime != 0) {
                    SoftUseUploadController.reportStringParams(33961, false,
                            String.valueOf(DeviceInfoFacade.getBuildNo()), "fail",
                            String.valueOf(System.currentTimeMillis() - beginTime));
                    FileLog.logInfo(TAG, "耗时：" + (System.currentTimeMillis() - beginTime));
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
