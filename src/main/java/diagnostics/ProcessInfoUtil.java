/*
 * Looks up the current process's name by matching its pid against ActivityManager's
 * running-process list.
 */
package diagnostics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.util.List;

import app.AppContext;

/**
 * 进程信息查询
 */
public class ProcessInfoUtil {

    /**
     * 判断当前进程是否为指定进程
     *
     * @param name 进程名或者包名
     * @return 当前进程名与name相同时为true
     */
    public boolean isCurrentProcess(String name) {
        int pid = Process.myPid();

        String process = getProcessName(pid);

        // False whenever the name cannot be found, so a null name never matches.
        return process != null && process.equals(name);
    }

    /**
     * 根据进程id获取进程的名或者包名
     *
     * @param pid 进程id
     * @return 进程名或包名
     */
    public final String getProcessName(int pid) {
        ActivityManager manager = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }

        List<ActivityManager.RunningAppProcessInfo> processInfoList = null;

        try {
            processInfoList = manager.getRunningAppProcesses();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (processInfoList == null) {
            return null;
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : processInfoList) {
            // Returns the first entry with a matching pid. It returns null when the manager is
            // missing, the query throws or returns null, or no pid matches.
            if (processInfo.pid == pid) {
                return processInfo.processName;
            }
        }

        return null;
    }
}
