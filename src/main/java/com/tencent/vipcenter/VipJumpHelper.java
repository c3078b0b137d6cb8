/*
 * Opens the VIP center either as an H5 tip through StorageManager2 or as the native
 * VIPCenterActivity, choosing by a stored switch that applies only inside a stored time window.
 * start and startWithBundle launch from the application context, while startForResult launches
 * from the caller's activity so a result can come back.
 */
package com.tencent.vipcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import app.AppContext;
import prefs.SharedPrefsSettings;
import app.report2.SoftUseUploadController;
import storage.StorageManager2;
import storage.TipType;

public class VipJumpHelper {

    public static void start(@NonNull TipType type) {
        startWithBundle(type, null);
    }

    public static void startWithBundle(@NonNull TipType type, Bundle bundle) {
        if (isH5JumpEnabled()) {
            SoftUseUploadController.reportCount(37853,false);
            StorageManager2.getInstance().showTip(type,bundle);
        } else {
            SoftUseUploadController.reportCount(37854,false);
            Intent intent = new Intent(AppContext.context, VIPCenterActivity.class);
            // Needed because the intent is started from the application context rather than an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("OpenVipFromSource", type.toInt());
            intent.putExtra("bundle", bundle);
            AppContext.context.startActivity(intent);
        }
    }

    public static void startForResult(Activity activity, int requestCode, @NonNull TipType type) {
        if (isH5JumpEnabled()) {
            StorageManager2.getInstance().showTip(type, null);
        } else {
            Intent intent = new Intent(AppContext.context, VIPCenterActivity.class);
            intent.putExtra("OpenVipFromSource", type.toInt());
            activity.startActivityForResult(intent, requestCode);
        }
    }

    private static boolean isH5JumpEnabled() {
        // With no stored window both bounds are -1, so any current time is above end and the
        // native page is used; the switch, which defaults to true, only counts when start <= now
        // <= end, in seconds.
        long start = SharedPrefsSettings.getInstance().getLong("VIP_JUMP_START_TIME", -1);
        long end = SharedPrefsSettings.getInstance().getLong("VIP_JUMP_END_TIME", -1);
        boolean switcher = SharedPrefsSettings.getInstance().getBoolean("VIP_JUMP_H5", true);

        // 只在配置的时间窗口（秒）内才按开关走H5
        long now = System.currentTimeMillis() / 1000;
        if (now < start || now > end) {
            return false;
        } else {
            return switcher;
        }
    }
}
