package processkill;

import android.app.ActivityManager;
import android.content.Context;

import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.config.killprocess.KillProcessConfig;
import app.config.strategy.KillProcessParamsStrategy;
import executor.BackgroundExecutor;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 进程查杀：结束后台运行的应用进程
 *
 * Kills the background processes of other apps, except those on the kill-process config's white
 * list; apps on its black list are killed whether or not they show up as running. The work runs
 * on the background executor and the number of apps killed is passed to the callback there.
 */
public class ProcessKiller {

    private static final String TAG = "ProcessKiller";

    public interface KillCallback {
        void onKilled(int killNum);
    }

    public void kill(final KillCallback callback) {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                int killNum = killBackgroundApps();
                if (callback != null) {
                    callback.onKilled(killNum);
                }
            }
        });
    }

    /**
     * Returns the number of distinct packages killBackgroundProcesses was called for.
     */
    private int killBackgroundApps() {
        Context context = AppContext.context;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return 0;
        }
        String selfPackage = context.getPackageName();
        Set<String> whiteApps = new HashSet<>();
        Set<String> toKill = new HashSet<>();
        KillProcessConfig config = new KillProcessParamsStrategy().getKillProcessParams();
        if (config != null) {
            if (config.whiteApps != null) {
                whiteApps.addAll(config.whiteApps);
            }
            if (config.blackApps != null) {
                toKill.addAll(config.blackApps);
            }
        }

        try {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    // Only processes the user does not see: foreground and visible ones stay.
                    if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                            || process.pkgList == null) {
                        continue;
                    }
                    for (String pkg : process.pkgList) {
                        toKill.add(pkg);
                    }
                }
            }
        } catch (Throwable t) {
            FileLog.logError(TAG, "getRunningAppProcesses " + t.toString());
        }

        toKill.remove(selfPackage);
        toKill.removeAll(whiteApps);

        int killNum = 0;
        for (String pkg : toKill) {
            try {
                am.killBackgroundProcesses(pkg);
                killNum++;
            } catch (Throwable t) {
                FileLog.logError(TAG, "killBackgroundProcesses " + pkg + " " + t.toString());
            }
        }
        FileLog.logInfo(TAG, "killed " + killNum);
        return killNum;
    }
}
