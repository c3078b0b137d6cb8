package app.push;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Finds the foreground package. The static state below is shared by all callers without locking
 * and caches the last answer.
 */
public class TopTaskDetector {
    private static int foregroundEventType = -1;
    private static int strategyIndex = 0;
    private static String lastPackage = null;
    private static long lastQueryTime = 0;
    private static IBinder vivoBinder = null;

    @SuppressWarnings("deprecation")
    public static RunningTaskInfo getTopTask(Context context) {
        // Below API 21 getRunningTasks reports the top task; later releases are not relied on for
        // this.
        if (Build.VERSION.SDK_INT < 21) { // 5.0以后基本不管用了
            List<RunningTaskInfo> tasks = null;
            try {
                tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                    .getRunningTasks(1);
            } catch (Throwable t) {
            }

            if (tasks != null && tasks.size() > 0) {
                return tasks.get(0);
            }

            return null;
        }

        RunningTaskInfo topTask = null;

        // Starts with the strategy that last succeeded and remembers the winner, e.g. after usage
        // stats worked strategyIndex is 1 and the order is 1, then 0.
        for (int i = 0; i < 2; ++i) {
            int index = (strategyIndex + i) % (2);
            switch (index) {
                case 0:
                    topTask = getTaskFromProcesses(context);
                    break;
                case 1:
                    topTask = getTaskFromUsageStats(context);
                    break;
                default:
                    break;
            }

            if (topTask != null) {
                strategyIndex = index;
                break;
            }
        }

        // Returns null when both strategies fail.
        return topTask;
    }

    @SuppressWarnings("deprecation")
    private static RunningTaskInfo getTaskFromProcesses(Context context) {
        List<RunningAppProcessInfo> procList = null;

        try {
            procList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningAppProcesses();
        } catch (Exception e) {

        }

        if (procList != null) {
            for (RunningAppProcessInfo proc : procList) {
                // The first foreground process with packages wins; its first package becomes both
                // base and top activity, with an empty class name.
                if (proc.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && proc.pkgList != null && proc.pkgList.length != 0) {

                    ComponentName com = new ComponentName(proc.pkgList[0], "");
                    RunningTaskInfo runningTaskInfo = new RunningTaskInfo();
                    runningTaskInfo.baseActivity = com;
                    runningTaskInfo.topActivity = com;

                    return runningTaskInfo;
                }
            }
        }

        // When no foreground process is found, this falls back to the brand-specific lookups.
        return getTaskFromRom();
    }

    public static RunningTaskInfo getTaskFromRom() {
        // The brand match ignores case; any other brand gets null.
        if ("oppo".equalsIgnoreCase(Build.BRAND)) {
            return getOppoTopTask();
        } else if ("vivo".equalsIgnoreCase(Build.BRAND) || "bbk".equalsIgnoreCase(Build.BRAND)) {
            return getVivoTopTask();
        }

        return null;
    }

    private static RunningTaskInfo getOppoTopTask() {
        try {
            Class<?> smClass = Class.forName("android.os.ServiceManager");
            Method m = smClass.getMethod("getService", new Class[]{String.class});
            IBinder b = (IBinder) m.invoke(null, "activity");

            if (b == null) {
                return null;
            }

            Class<?> opoAmClass = Class.forName("android.app.IOppoActivityManager");
            // The transaction code is read from the platform class at run time instead of being
            // fixed here.
            Field field = opoAmClass.getField("GET_TOP_ACTIVITY_COMPONENTNAME_TRANSACTION");
            int transaction = field.getInt(opoAmClass);

            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            data.writeInterfaceToken("android.app.IActivityManager");
            b.transact(transaction, data, reply, 0);
            // readException rethrows a remote failure, and the catch below turns any error into
            // null.
            reply.readException();

            ComponentName cn = ComponentName.readFromParcel(reply);
            data.recycle();
            reply.recycle();

            // A missing or empty package counts as no result.
            if (cn == null || TextUtils.isEmpty(cn.getPackageName())) {
                return null;
            }

            RunningTaskInfo info = new RunningTaskInfo();
            info.baseActivity = cn;
            info.topActivity = cn;

            return info;
        } catch (Throwable t) {
        }

        return null;
    }

    private static RunningTaskInfo getVivoTopTask() {
        try {
            Class<?> smClass = Class.forName("android.os.ServiceManager");
            Method m = smClass.getMethod("getService", new Class[]{String.class});
            IBinder b = (IBinder) m.invoke(null, "vivosmartmultiwindowservice");
            RunningTaskInfo info = null;

            if (b == null) {
                // Without the named service this path needs a cached vivoBinder; if there is none,
                // there is no result.
                if (vivoBinder == null) {
                    return null;
                }

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                data.writeInterfaceToken("com.vivo.securedaemonservice.ISecureDaemonservice");
                data.writeInt(1);

                vivoBinder.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                reply.readException();

                ArrayList<RunningTaskInfo> rtis = new ArrayList<RunningTaskInfo>();
                reply.readList(rtis, List.class.getClassLoader());

                data.recycle();
                reply.recycle();

                info = new RunningTaskInfo();
                // Takes the first returned task; an empty list throws, and the catch returns null.
                info.baseActivity = rtis.get(0).baseActivity;
                info.topActivity = rtis.get(0).topActivity;

            } else {
                Class<?> cls = Class.forName("android.app.IVivoSmartMultiWindowManager$Stub");
                Field field = cls.getDeclaredField("TRANSACTION_getFocusedStackTopPackage");

                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                field.setAccessible(true);
                data.writeInterfaceToken("android.app.IVivoSmartMultiWindowManager");

                b.transact(field.getInt(cls), data, reply, 0);
                reply.readException();
                // The reply carries only a package name, so the class name is left empty.
                String pkg = reply.readString();

                data.recycle();
                reply.recycle();

                if (TextUtils.isEmpty(pkg)) {
                    return null;
                }

                ComponentName cn = new ComponentName(pkg, "");
                info = new RunningTaskInfo();
                info.baseActivity = cn;
                info.topActivity = cn;
            }

            return info;
        } catch (Throwable t) {
        }

        return null;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static RunningTaskInfo getTaskFromUsageStats(Context context) {
        long currentTime = System.currentTimeMillis();
        long duration = currentTime - lastQueryTime;
        long beginTime;
        String topPackage = null;
        boolean isLongTime = false;

        // The query window grows with the gap since the last fresh result: up to 5 s gives 5 s,
        // under 10 s gives 5 min, under 15 s gives 2 h, otherwise 1 day. E.g. a 12 s gap queries
        // the last 7,200,000 ms.
        if (duration >= 0 && duration <= 5 * 1000) { // 距上次查询不超过5秒，按5秒来查
            beginTime = currentTime - 5 * 1000;
            isLongTime = false;
        } else { // 按距上次查询的间隔决定查询范围
            if (duration > 0) {
                // 10秒以前设为5分钟
                if (duration < 10 * 1000) {
                    beginTime = currentTime - 5 * 60 * 1000;
                } else if (duration < 15 * 1000) { // 10-15秒设为2小时
                    beginTime = currentTime - 120 * 60 * 1000;
                } else { // 15秒以上直接按1天查
                    // 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int. The first call
                    // has lastQueryTime 0, so it always lands here.
                    beginTime = currentTime - 24 * 60 * 60 * 1000;
                    isLongTime = true;
                }
            } else { // 缓存时间在未来，可能是系统时间被修改
                // A negative gap means the clock moved back; query a full day and treat it as a
                // long gap.
                beginTime = currentTime - 24 * 60 * 60 * 1000;
                isLongTime = true;
            }
        }

        List<UsageStats> statsList = queryUsageStats2(context, UsageStatsManager.INTERVAL_DAILY, beginTime,
            currentTime);
        if (statsList != null && statsList.size() > 0) {
            long prevEventTime = 0;

            // Once a package is cached, only entries whose last event is a move to the foreground
            // count. The newest getLastTimeUsed wins, and ties keep the earlier entry.
            for (UsageStats stats : statsList) {
                // 有上次的包时，只看最后事件为前台事件的包
                if (lastPackage != null && getLastEventType(stats) != getForegroundEventType()) {
                    continue;
                }

                String packageName = stats.getPackageName();
                long eventTime = stats.getLastTimeUsed();

                if (eventTime > prevEventTime) {
                    prevEventTime = eventTime;
                    topPackage = packageName;
                }
            }
        }

        String usePackage = null;
        // A long window with no hit returns null rather than reuse the cache; short windows fall
        // back to lastPackage.
        if (topPackage != null) {
            usePackage = topPackage;
        } else if (isLongTime || TextUtils.isEmpty(lastPackage)) {
            // 长间隔查询没有结果时不使用缓存
            return null;
        } else {
            // 短时间缓存，topPackage为空只能用上次的值
            usePackage = lastPackage;
        }

        ComponentName cn = new ComponentName(usePackage, "");
        RunningTaskInfo taskInfo = new RunningTaskInfo();
        taskInfo.baseActivity = cn;
        taskInfo.topActivity = cn;
        // 查到新结果时更新缓存
        if (usePackage == topPackage) {
            // Reference comparison: equal only when usePackage came from this query, so a cached
            // fallback never refreshes lastQueryTime.
            lastQueryTime = currentTime;
            lastPackage = topPackage;
        }
        return taskInfo;
    }

    public static List<UsageStats> queryUsageStats2(Context context, int intervalType, long beginTime,
                                                    long endTime) {
        if (Build.VERSION.SDK_INT < 21) {
            return null;
        }

        try {
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // Returns null below API 21 or when the call throws; the list may also be empty.
            return usm.queryUsageStats(intervalType, beginTime, endTime);
        } catch (Throwable t) {

        }

        return null;
    }

    private static int getLastEventType(UsageStats stats) {
        Field field;
        try {
            // Reads a hidden field by reflection; on failure the foreground type is returned so
            // the entry is not filtered out.
            field = stats.getClass().getDeclaredField("mLastEvent");
            field.setAccessible(true);
            return (Integer) field.get(stats);
        } catch (Throwable e) {

        }
        return getForegroundEventType();
    }

    private static int getForegroundEventType() {
        // -1 marks the value as unresolved; the constant is looked up once, and 1 is used if
        // reflection fails.
        if (foregroundEventType == -1) {
            try {
                // UsageEvents.Event.MOVE_TO_FOREGROUND
                Class<?> cls = Class.forName("android.app.usage.UsageEvents$Event");
                foregroundEventType = cls.getField("MOVE_TO_FOREGROUND").getInt(null);
            }
            catch (Exception e) {
                foregroundEventType = 1;
            }
        }

        return foregroundEventType;
    }
}
