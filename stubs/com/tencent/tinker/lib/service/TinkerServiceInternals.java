// Stand-in for com.tencent.tinker.lib.service.TinkerServiceInternals of Tinker (hot patching; not
// served by any registry): ends the app's patch process ("<package>:patch") when one runs. No patch
// is applied here, so none normally runs.
package com.tencent.tinker.lib.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class TinkerServiceInternals {

    public static void killTinkerPatchServiceProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return;
        }
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        String patchProcess = context.getPackageName() + ":patch";
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (patchProcess.equals(info.processName)) {
                Process.killProcess(info.pid);
            }
        }
    }
}
