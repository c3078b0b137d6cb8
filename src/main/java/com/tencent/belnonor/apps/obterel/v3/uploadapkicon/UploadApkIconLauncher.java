/*
 * Starts UploadApkIconIntentService for one package, passing its name as the "pkg" extra with null
 * turned into an empty string, which the service skips. Any Throwable from starting the service is
 * caught and logged, so callers never see a failure.
 */
package com.tencent.belnonor.apps.obterel.v3.uploadapkicon;

import android.content.Intent;

import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.util4.ServiceStarter;

import app.AppContext;

public class UploadApkIconLauncher {
    public static void start(String pkg) {
        Intent i = new Intent();
        i.putExtra("pkg", StringUtil.nullToEmpty(pkg));
        i.setClass(AppContext.context, UploadApkIconIntentService.class);
        try {
            ServiceStarter.startServiceSafely(AppContext.context, i);
        } catch (Throwable t) {
            FileLog.logError(UploadApkIconLauncher.class.getSimpleName(), t.toString());
        }
    }
}
