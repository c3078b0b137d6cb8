/*
 * Supplies a crash-report listener that adds extra text to crash reports and re-reports some
 * timeout crashes as caught exceptions. For a non-null error type, getCrashExtraData builds a line
 * with the build number, uptime and foreground/background state. For OutOfMemoryError it also adds
 * heap and Debug memory figures. For NoSuchMethodError or OutOfMemoryError it puts a filtered
 * thread dump in front, limited by a counter and a day value stored through ConfigFacade.
 * retryCount is static and shared by every listener instance.
 */
package diagnostics;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.text.TextUtils;

import com.tencent.feedback.eup.CrashHandleListener;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.belnonor.BelnoNorApplicationLike;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.AppContext;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;

public class CrashReportHelper {

    /**
     * Limits how many TimeoutException crashes onCrashSaving turns into caught-exception reports.
     * retryCount is never reset here, so the limit holds for the whole process.
     */
    private static int maxRetries = 10;
    private static int retryCount = 0;

    public static CrashHandleListener crashListener() {
        return new CrashHandleListener() {
            @Override
            public byte[] getCrashExtraData(boolean isOOM, String errorType, String errorMessage, String errorStacks, final int sdkVersion, long fileSize) {
                boolean collectThreadInfo = false;
                boolean collectThreadMainInfo = false;
                boolean collectMemoryInfo = false;     // 内存情况
                boolean collectExposureInfo = false;   // 曝光情况
                // A null error type adds no extra data, and the method returns null.
                if (errorType != null) {
                    // NoSuchMethodError sets both thread flags. OutOfMemoryError sets neither, so
                    // its dump is not filtered to the main thread.
                    if ("java.lang.NoSuchMethodError".equals(errorType)) {
                        //当崩溃类型是NoSuchMethodError的时候才负责收集线程信息
                        collectThreadInfo = true;
                        collectThreadMainInfo = true;
                        collectExposureInfo = true;
                    } else if ("java.lang.OutOfMemoryError".equals(errorType)) {
                        collectMemoryInfo = true;
                        collectExposureInfo = true;
                    }

                    //收集基本信息，比如，出错时候的构建号，和运行时间
                    StringBuilder sb = new StringBuilder();
                    try {
                        int buidNO = DeviceInfoFacade.getBuildNo();
                        sb.append("buid=").append(buidNO).append(",");
                        // Elapsed milliseconds since the start time recorded by the application
                        // object.
                        sb.append("t=").append((System.currentTimeMillis() - BelnoNorApplicationLike.mStartTime)).append(",");  // 运行时间
                        sb.append("rt=");
                        if (isAppBackground(AppContext.context)) {
                            sb.append("bg");  // runtime 后台
                        } else {
                            sb.append("fg");  // runtime 前台
                        }

                        if (collectMemoryInfo) {
                            String memInfoStr = memoryInfo();
                            sb.append(memInfoStr);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }

                    StringBuilder extraInfoSB = new StringBuilder();
                    if (collectExposureInfo) {  // 已收集的线程堆栈超过3次后，同一天内不再收集；换天后重新计数
                        // level is the stored number of dumps already taken.
                        int level = ConfigFacade.getSyncCountConfig();
                        boolean shouldCollectThreadInfo = true;
                        // Levels 0 to 3 always collect. From 4 upward, collection resumes only
                        // when the stored day differs from today; that resets the count to 0 and
                        // records today.
                        if (level > 3) {
                            // The day value combines the year and the day of the year, so each
                            // calendar day compares distinct.
                            Calendar now = Calendar.getInstance();
                            int today = now.get(Calendar.YEAR) * 1000 + now.get(Calendar.DAY_OF_YEAR);
                            if (today != ConfigFacade.getSyncLastDay()) {
                                ConfigFacade.setSyncLastDay(today);
                                level = 0;
                                ConfigFacade.setSyncCount(0);
                            } else {
                                shouldCollectThreadInfo = false;
                            }
                        }

                        if (shouldCollectThreadInfo) {
                            // The count is raised before dumping. The output looks like
                            // "2|main(RUNNABLE)\n...buid=...", with the level in front and the
                            // base info after the dump.
                            ConfigFacade.setSyncCount(level + 1);
                            extraInfoSB.append(level).append('|');
                            extraInfoSB.append(threadDump(collectThreadMainInfo, collectThreadInfo));
                        }
                    }

                    // sb is empty only when getBuildNo throws before anything is appended.
                    if (!TextUtils.isEmpty(sb.toString())) {
                        extraInfoSB.append(sb);
                    }

                    if (extraInfoSB.length() > 0) {
                        // getBytes uses the platform default charset.
                        return extraInfoSB.toString().getBytes();
                    }
                }
                return null;
            }

            @Override
            public String getCrashExtraMessage(boolean b, String s, String s1, String s2, int i, long l) {
                return null;
            }

            @Override
            public void onCrashHandleStart(boolean b) {

            }

            @Override
            public boolean onCrashHandleEnd(boolean b) {
                return false;
            }

            @Override
            public boolean onCrashSaving(boolean b, String errorType, String errorDetail, String errorStacks, int j, long l, String s4, String s5, String s6, String s7) {
                // Such crashes are reported again as caught exceptions with "retryCount=n" and get
                // false. All other crashes, and timeouts after 10 retries, get true.
                if (!TextUtils.isEmpty(errorType) && "java.util.concurrent.TimeoutException".equals(errorType) && retryCount < maxRetries) {
                    ++retryCount;
                    Exception e = new Exception(errorDetail);
                    CrashReport.handleCatchException(Thread.currentThread(), e, "retryCount=" + retryCount, null);
                    return false;
                }
                return true;
            }
        };
    }

    /**
     * 查询内存信息
     *
     * @return 内存信息
     */
    private static String memoryInfo() {
        try {
            // Requests a collection first, so the heap figures are read after it.
            System.gc();
            // Bytes are converted to megabytes, for example 268435456 becomes 256.0.
            final float max = Runtime.getRuntime().maxMemory() / (1024.0f * 1024.0f);
            final float free = Runtime.getRuntime().freeMemory() / (1024.0f * 1024.0f);
            final float total = Runtime.getRuntime().totalMemory() / (1024.0f * 1024.0f);
            Debug.MemoryInfo memoryInfo = new Debug.MemoryInfo();
            Debug.getMemoryInfo(memoryInfo);
            final String smemoryInfo = "\t\tPss\tSharedDirty\tPrivateDirty\n"
                    + "Native" + "\t" + memoryInfo.nativePss + "\t" + memoryInfo.nativeSharedDirty + "\t" + memoryInfo.nativePrivateDirty + "\n"
                    + "Dalvik" + "\t" + memoryInfo.dalvikPss + "\t" + memoryInfo.dalvikSharedDirty + "\t" + memoryInfo.dalvikPrivateDirty + "\n"
                    + "Other" + "\t" + memoryInfo.otherPss + "\t" + memoryInfo.otherSharedDirty + "\t" + memoryInfo.otherPrivateDirty;
            return "maxMemory=" + max + "M,freeMemory=" + free + "M,totalMemory=" + total + "M\nmemoryInfo=" + smemoryInfo;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Any failure while sampling returns this fixed marker instead of figures.
        return "fetchmemError";
    }

    /**
     * 线程堆栈的转储
     *
     * @param dumpMainCount 跳过非主线程中处于RUNNABLE状态的线程
     * @param hasNoMian     是否仅需要对主线程做dump
     * @return 线程堆栈信息
     */
    private static String threadDump(boolean dumpMainCount, boolean hasNoMian) {
        final StringBuilder threadDumpBuffer = new StringBuilder();
        final Map<Thread, StackTraceElement[]> allThreadMap = Thread.getAllStackTraces();
        if (allThreadMap == null || allThreadMap.size() <= 0) {
            return threadDumpBuffer.toString();
        }
        for (Iterator<Map.Entry<Thread, StackTraceElement[]>> it = allThreadMap.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<Thread, StackTraceElement[]> entry = it.next();
            final Thread thread = entry.getKey();
            // When hasNoMian is true only the thread named "main" passes. When dumpMainCount is
            // true, non-main RUNNABLE threads are skipped. Threads whose names start with "Binder"
            // are always skipped.
            if ((hasNoMian && !"main".equals(thread.getName()))
                    || (dumpMainCount && !"main".equals(thread.getName()) && Thread.State.RUNNABLE.equals(thread.getState()))
                    || thread.getName().startsWith("Binder")) {
                continue;
            }
            boolean has = false;
            //移除掉一些系统的线程声明，对排错没有什么帮助的线程
            for (String sysThead : new String[]{"JDWP", "FinalizerDaemon", "FinalizerWatchdogDaemon", "Compiler", "ReferenceQueueDaemon", "Signal Catcher", "GC"}) {
                if (sysThead.equals(thread.getName())) {
                    has = true;
                    break;
                }
            }
            if (has) {
                continue;
            }
            threadDumpBuffer.append(thread.getName()).append("(").append(thread.getState().toString()).append(")").append("\n");
            final StackTraceElement[] eles = entry.getValue();
            // The name and state line is already written, so a thread parked this way appears with
            // its header but no frames.
            if (eles.length > 1 && eles[1].getClassName().equals("java.lang.Thread") && eles[1].getMethodName().equals("parkFor")) {
                //去掉这种无用的栈
                continue;
            }
            for (final StackTraceElement ele : eles) {
                threadDumpBuffer.append(ele.toString()).append("\n");
            }
        }
        return threadDumpBuffer.toString();
    }


    public static boolean isAppBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }

        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfoList = am.getRunningAppProcesses();
        if (runningAppProcessInfoList == null) {
            return false;
        }

        final String mainProcessName = context.getPackageName();
        if (TextUtils.isEmpty(mainProcessName)) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo appProcessInfo : runningAppProcessInfoList) {
            if (mainProcessName.equals(appProcessInfo.processName)) {
                // True only when the main process entry has background importance. An unknown
                // state returns false, which the caller records as "fg".
                return appProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }

        return false;
    }
}
