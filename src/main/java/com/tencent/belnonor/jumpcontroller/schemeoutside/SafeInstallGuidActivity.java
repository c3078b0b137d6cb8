/*
 * Passes an install intent received by this app on to another app. onCreate reports counters and
 * shows a blank full-screen view. onResume resolves the same intent again and starts it in the
 * first other package that can handle it, then finishes.
 */
package com.tencent.belnonor.jumpcontroller.schemeoutside;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PackageQueryUtil;

import java.util.List;

import app.report2.SoftUseUploadController;

/**
 * 把安装意图转交给其他应用处理
 */

public class SafeInstallGuidActivity extends Activity {
    private static final String logTag =
            SafeInstallGuidActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FileLog.logVerbose(logTag, "onCreate");
        overridePendingTransition(0, 0);
        SoftUseUploadController.reportCount(36802, false);
        SoftUseUploadController.reportCount(37637, false);
        SoftUseUploadController.reportCount(37750, false);
        SoftUseUploadManager.uploadImmediately();

        // This blank view fills the screen until onResume finishes the activity.
        View v = new View(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        v.setLayoutParams(layoutParams);
        setContentView(v);
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            Intent intent = getIntent();
            if (intent != null) {
                String useMarketPkgName = null;
                // Clearing the component lets the intent resolve to any matching activity instead
                // of this one.
                intent.setComponent(null);
                List<ResolveInfo> infoList = PackageQueryUtil.queryIntentActivities(getApplicationContext(), intent, 0);
                FileLog.logDebug(logTag, "infoList size()=" + (infoList != null ? infoList.size() : 0) + "|pkgname=" + intent.getPackage());
                // Takes the first package that is neither of the two fixed excluded names; unlike
                // ApkOpenActivity, there is no preference for names containing android. If none
                // qualifies, nothing is started.
                for (ResolveInfo info : infoList) {
                    final String name = info.activityInfo.applicationInfo.packageName;
                    FileLog.logDebug(logTag, "find:" + info.activityInfo.applicationInfo.packageName);
                    if (!name.equals("com.tencent.belnonor") && !name.equals("com.tencent.android.qqdownloader")) {
                        useMarketPkgName = name;
                        break;
                    }
                }
                if (useMarketPkgName != null) {
                    // The intent from getIntent is reused, so its data, type, flags and extras go
                    // along unchanged.
                    intent.setPackage(useMarketPkgName);
                    startActivity(intent);
                }
            }
        } catch (Throwable th) {
            FileLog.logVerbose(logTag, "To Install Fail !!!");
        }
        // Called on every resume, whether the start succeeded or failed, so the activity never
        // stays open.
        finish();
    }
}
