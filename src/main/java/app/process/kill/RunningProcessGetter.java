/*
 * Builds the list of running processes, choosing once between the ProcessEnumerator result and a
 * scan of native ps output for children of the zygote process. The first call enumerates normally.
 * If the device is on Lollipop or later and every returned entry belongs to this app's own
 * package, the decision is cached and later calls go straight to the zygote scan. The scan finds
 * the zygote pid and reads the lowmemorykiller adj thresholds once. For each child it then derives
 * the package name from the process name, reads the /proc oom_adj value into state, and maps that
 * value to a threshold index stored in level.
 */
package app.process.kill;

import android.os.Build;
import android.text.TextUtils;

import com.tencent.wscl.wslib.platform.FileUtils;

import com.tencent.belnonor.common.processkill.object.ProcessInfo2;
import com.tencent.belnonor.common.utils.processinfo.NativePs;
import com.tencent.belnonor.common.utils.processinfo.ProcessInfo;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

final class RunningProcessGetter {

    // 是否使用zygote子进程方案，null表示尚未探测，true:使用，false:不使用
    private static Boolean zygoteCheckCache = null;

    /**
     * 获取运行中的进程信息
     */
    static ArrayList<ProcessInfo2> getRunningProcesses() {
        // 暂时没有考虑多线程情况
        if (zygoteCheckCache != null) {
            // A cached decision skips the probe; when it is false, a fresh enumerator is still
            // built on every call.
            if (zygoteCheckCache) {
                return getZygoteChildren();
            } else {
                ProcessEnumerator enumerator = new ProcessEnumerator(
                        AppContext.context);
                return enumerator.getProcessList(true);
            }
        }

        // On the first call, enumerate normally, then decide from that result whether the zygote
        // scan is needed; when it is not, this same list is returned without a second enumeration.
        ProcessEnumerator enumerator = new ProcessEnumerator(AppContext.context);
        ArrayList<ProcessInfo2> processList = enumerator
                .getProcessList(true);
        // Any non-null value here makes later calls skip this probe for the life of the process.
        zygoteCheckCache = isAllSelfPackage(processList);
        if (zygoteCheckCache) {
            return getZygoteChildren();
        } else {
            return processList;
        }
    }

    /**
     * Returns true only on Lollipop or later when every entry's packageName equals this app's
     * package; an empty list also yields true there. Example: entries for this app and one other
     * package give false at the first mismatch.
     */
    private static boolean isAllSelfPackage(ArrayList<ProcessInfo2> processList) {
        String selfPackageName = AppContext.context.getPackageName();
        boolean allSelfPackage = true;
        // all self package is true
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the result is always false, so the zygote scan is never selected on
            // those devices.
            allSelfPackage = false;
        } else {
            for (ProcessInfo2 processInfo : processList) {
                if (!selfPackageName.equals(processInfo.packageName)) {
                    allSelfPackage = false;
                    break;
                }
            }
        }
        return allSelfPackage;
    }

    private static ArrayList<ProcessInfo2> getZygoteChildren() {
        ArrayList<ProcessInfo2> ret = new ArrayList<>();
        // A null list from the native ps call yields an empty result rather than an exception.
        List<ProcessInfo> processInfoList = NativePs.getCurrentProcessInfoList();
        if(processInfoList == null) {
            return ret;
        }

        // 找到zygote pid
        int zygotePid = findZygotePid(processInfoList);
        FileLog.logInfo("RunningProcessGetter", "zygote pid|" + zygotePid);
        // 获得 oom_adj 组
        int[] lowmemoryAdj = readLowMemoryAdj();

        for (ProcessInfo processInfo : processInfoList) {
            // 只选择 Zygote 的 child
            if (isZygoteChild(processInfo, zygotePid)) {

                ProcessInfo2 processInfo2 = createProcessEntry(processInfo,
                        lowmemoryAdj);

                FileLog.logInfo("RunningProcessGetter",
                        "zygote process" + "|"
                                + "" + processInfo2.packageName
                                + " name|" + processInfo2.appName + " priority|"
                                + processInfo2.state + " group|"
                                + processInfo2.level);

                ret.add(processInfo2);
            }
        }
        return ret;
    }

    /**
     * From M on, this takes the parent pid of the hard-coded process name; below M, it takes the
     * pid of the process named zygote. The first match wins, and -1 means none matched.
     */
    private static int findZygotePid(List<ProcessInfo> processInfoList) {

        int zygotePid = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // on android 6.0 and above, the parent of "com.tencent.belnonor"
            // is used as the zygote pid.
            for (ProcessInfo processInfo : processInfoList) {
                if ("com.tencent.belnonor"
                        .equals(processInfo.processName)) {
                    zygotePid = processInfo.ppid;
                    break;
                }
            }
        } else {
            for (ProcessInfo processInfo : processInfoList) {
                if ("zygote"
                        .equals(processInfo.processName)) {
                    zygotePid = processInfo.pid;
                    break;
                }
            }
        }

        return zygotePid;
    }

    private static boolean isZygoteChild(ProcessInfo processInfo, int zygotePid) {
        // Entries with a null or empty name are dropped too, which keeps stripProcessSuffix from
        // receiving null.
        return zygotePid >= 0
                && !TextUtils.isEmpty(processInfo.processName)
                && processInfo.ppid == zygotePid;
    }

    private static ProcessInfo2 createProcessEntry(ProcessInfo processInfo,
            int[] lowmemoryAdj) {
        ProcessInfo2 process = new ProcessInfo2();
        // Callers must read type as the pid, state as the raw oom_adj value and level as its
        // threshold index.
        process.type = processInfo.pid; // pid
        process.appName = processInfo.processName;
        process.packageName = stripProcessSuffix(processInfo.processName);
        // readOomAdj ignores the name argument; only the pid selects the file.
        process.state = readOomAdj(process.packageName, processInfo.pid);

        process.level = getPriorityGroup(process.state, lowmemoryAdj);

        return process;
    }

    /**
     * Drops everything from the first colon, mapping a named sub-process to its package. Example:
     * "app.x:remote" gives "app.x". A leading colon (index 0) or no colon returns the input
     * unchanged.
     */
    private static String stripProcessSuffix(String packageName) {
        int index = packageName.indexOf(":");
        if (index > 0) {
            return packageName.substring(0, index);
        }

        return packageName;
    }

    /**
     * 方法描述：读取 lowmemorykiller 的 adj 分组
     *
     * @return adj 分组
     */
    private static int[] readLowMemoryAdj() {
        final int[] INT_ARRAY_0_1_2_4_9_15 = new int[] {
                0, 1, 2, 4, 9, 15
        };
        int adj[];
        String s = FileUtils.readFileText("/sys/module/lowmemorykiller/parameters/adj").trim();

        // Splits on a single comma or whitespace character, so "0, 1" yields an empty token
        // between them; any count other than six falls back to the defaults. Example:
        // "0,1,2,4,9,15" gives six tokens.
        String[] strAdjs = s.split("[,\\s]");
        if (strAdjs.length == 6) {
            adj = new int[6];
            for (int i = 0; i < 6; i++) {
                try {
                    adj[i] = Integer.parseInt(strAdjs[i]);
                } catch (NumberFormatException e) {
                    // An unparseable entry becomes 15 so the remaining entries still load.
                    adj[i] = 15;
                    e.printStackTrace();
                }
            }
        } else {
            // 默认的值
            adj = INT_ARRAY_0_1_2_4_9_15;
        }
        return adj;
    }

    /**
     * 方法描述：读取 oom_adj 的值
     * 
     * @param fileName 包名（未使用）
     * @param pid 进程pid
     * @return oom_adj 的值，读取失败返回 3，内容为空或无法解析返回 -15
     */
    private static int readOomAdj(String fileName, int pid) {
        // Stays 3 when the file cannot be opened or read, because the IOException path leaves it
        // unchanged.
        int s = 3; // 默认值
        Integer adj = null;

        FileInputStream fis = null;
        DataInputStream dis = null;
        try {
            fis = new FileInputStream("/proc/" + pid + "/oom_adj");
            dis = new DataInputStream(fis);

            // Only the first line is parsed; surrounding whitespace makes Integer.valueOf fail,
            // which yields -15.
            String line = dis.readLine();
            if (line == null) {
                return -15;
            }
            if (line.equals("")) {
                return -15;
            }
            try {
                adj = Integer.valueOf(line);
                s = adj;
            } catch (NumberFormatException nfe) {
                nfe.printStackTrace();
                s = -15;
            }
        } catch (IOException e) {
            FileLog.logError("RunningProcessGetter",
                    e.toString());
        } finally {
            // Both streams are closed here, including on the early -15 returns.
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return s;
    }

    /**
     * Returns the index of the first threshold greater than or equal to state, or the last index
     * when state exceeds them all; a null array gives 0. Example: with 0,1,2,4,9,15, state 3 gives
     * 3, state 16 gives 5 and -15 gives 0.
     */
    private static int getPriorityGroup(int state, int[] lowmemoryAdj) {
        int level = 0;
        if (lowmemoryAdj != null) {
            level = lowmemoryAdj.length - 1;
            for (int i = 0; i < lowmemoryAdj.length; i++) {
                if (state <= lowmemoryAdj[i]) {
                    level = i;
                    break;
                }
            }
        }
        return level;
    }

}
