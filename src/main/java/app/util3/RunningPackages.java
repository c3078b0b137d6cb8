/*
 * Collects the package names of running apps. Below API 21 it takes the top-activity package of
 * each running task from ActivityManager. From API 21 it reads the native process list, keeps
 * processes whose names look like app packages, and trims each name to its package part. The task
 * path catches its own exceptions and returns whatever it has gathered so far.
 */
package app.util3;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.tencent.belnonor.common.utils.processinfo.NativePs;
import com.tencent.belnonor.common.utils.processinfo.ProcessInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * List of running packages
 */
public class RunningPackages {

    static Field reflectField;

    /**
     * Returns a list of running packages
     */
    public static List<String> listRunningPackages(Context context) {

        List<String> result = new ArrayList<String>();

        if (android.os.Build.VERSION.SDK_INT < 21) {
            // Prior to Android 5.0, get the running tasks
            ActivityManager mActivityManager = null;
            try {
                mActivityManager = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);
                // Asks for up to 255 tasks and keeps only non-empty top-activity package names; an
                // app with several tasks appears once per task.
                List<ActivityManager.RunningTaskInfo> rti = mActivityManager
                        .getRunningTasks(0xff);
                if (rti != null && rti.size() > 0) {
                    for (ActivityManager.RunningTaskInfo infos : rti) {
                        if (infos.topActivity != null
                                && !TextUtils.isEmpty(infos.topActivity
                                .getPackageName())) {
                            result.add(infos.topActivity.getPackageName());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            List<ProcessInfo> proList = NativePs.getCurrentProcessInfoList();
            // A name passes only if it uses just letters, digits, dots, underscores and colons,
            // contains a dot, and contains neither com.android nor com.google.
            Pattern pat = Pattern.compile("[a-zA-Z\\.0-9_:]+");
            if (proList != null && proList.size() > 0) {
                // When a zygote process is found only direct children of zygote or zygote64 count;
                // otherwise every process goes to the name filter.
                int zygotePid = findZygotePid(proList);
                int zygote64Pid = findZygote64Pid(proList);
                FileLog.logInfo("ActivityManagerUtil", "zygote pid|" + zygotePid);
                if (zygotePid != -1) {
                    for (ProcessInfo info : proList) {
                        if (!TextUtils.isEmpty(info.processName)) {
                            // zygote64Pid is -1 when there is no such process, and isChildOfZygote
                            // rejects negative pids. On a device with only one zygote, therefore,
                            // only its children count.
                            if (isChildOfZygote(info, zygotePid) || isChildOfZygote(info, zygote64Pid)) {
                                // For example, "com.example.app:push" passes and becomes
                                // "com.example.app", "system_server" fails because it has no dot,
                                // and "com.android.phone" is excluded. A package running in
                                // several processes is added once per process.
                                if (pat.matcher(info.processName).matches() &&
                                        info.processName.contains(".")&&!info.processName.contains("com.android")&&!info.processName.contains("com.google")) {
                                    result.add(stripProcessSuffix(info.processName));
                                }
                            }
                        }
                    }
                } else {
                    for (ProcessInfo info : proList) {
                        if (!TextUtils.isEmpty(info.processName)) {
                            if (pat.matcher(info.processName).matches() && info.processName.contains(".")&&!info.processName.contains("com.android")&&!info.processName.contains("com.google")) {
                                result.add(stripProcessSuffix(info.processName));
                            }
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Cuts at the first colon, so "com.example.app:remote" becomes "com.example.app". A colon at
     * index 0 stays, because offset must be positive.
     */
    private static String stripProcessSuffix(String processName) {
        int offset = processName.indexOf(":");
        if (offset > 0) {
            return processName.substring(0, offset);
        } else {
            return processName;
        }
    }

    /**
     * Returns the pid of the first process named exactly "zygote", or -1 if there is none.
     */
    private static int findZygotePid(List<ProcessInfo> proList) {
        for (ProcessInfo info : proList) {
            if ("zygote".equals(info.processName)) {
                return info.pid;
            }
        }
        return -1;
    }

    /**
     * Returns -1 when no process is named exactly "zygote64"; the first match wins.
     */
    private static int findZygote64Pid(List<ProcessInfo> proList) {
        for (ProcessInfo info : proList) {
            if ("zygote64".equals(info.processName)) {
                return info.pid;
            }
        }
        return -1;
    }

    /**
     * A negative pid, which both finders return when nothing is found, never matches.
     */
    private static boolean isChildOfZygote(ProcessInfo info, int zygotePid) {
        if (zygotePid < 0 || TextUtils.isEmpty(info.processName)) {
            return false;
        }

        return info.ppid == zygotePid;
    }

}
