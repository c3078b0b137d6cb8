/*
 * Abstract multidex Application for apps with several processes. Its final onCreate resolves the
 * current process name and passes it to the subclass's onCreate(String). The name comes from
 * ActivityManager by pid, with /proc/<pid>/cmdline as the fallback, and becomes "" when both fail.
 * Exceptions thrown by the subclass hook are printed and swallowed, so process startup continues.
 */
package com.tencent.belnonor;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.multidex.MultiDexApplication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

/**
 * 多进程 Application 基类，子类可以重写 onCreate 方法。
 * {@link #onCreate(String)}
 */
public abstract class PimBaseApplication extends MultiDexApplication
{

    /**
     * Marked final so subclasses put their setup in onCreate(String) rather than here.
     */
    @Override
    public final void onCreate()
    {
        super.onCreate();
        String processName = getProcessNameByPid(this, android.os.Process.myPid());
        if (null == processName)
        {
            // Replacing null with "" keeps the @NonNull contract of callApplicationOnCreate.
            processName = "";
        }
        callApplicationOnCreate(processName);
    }

    private void callApplicationOnCreate(@NonNull String processName)
    {
        Log.i("PimBaseApplication", "_callApplicationOnCreate processName = " +
                processName);                    
        // Only Exception is caught here; an Error thrown by the subclass still propagates.
        try
        {
            onCreate(processName);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the matching ActivityManager entry's name. A null list, no match, or an exception
     * falls back to reading /proc, which always uses this process's own pid.
     */
    private static String getProcessNameByPid(Application application, int pid)
    {
        try
        {
            // 先从 ActivityManager 中按 pid 查找，找不到时读取 /proc 下的进程名。
            ActivityManager activityManager =
                    (ActivityManager) application.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> infos = activityManager.getRunningAppProcesses();
            if (null == infos)
            {
                return getProcessName();
            }
            for (ActivityManager.RunningAppProcessInfo info : infos)
            {
                if (info.pid == pid)
                {
                    return info.processName;
                }
            }
            return getProcessName();
        } catch (Exception e)
        {
            e.printStackTrace();
            return getProcessName();
        }
    }

    /**
     * 获取进程名称
     *
     * @return String 进程名称
     */
    public static String getProcessName()
    {
        try
        {
            // 从 /proc/<pid>/cmdline 读取当前进程名
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            // trim() strips the NUL bytes left after the name because cmdline has no newline. An
            // empty file makes readLine return null, and the catch then returns null.
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 本函数与 Application 中的 onCreate 对应，
     * 在 onCreate 中以当前进程名调用。
     *
     * @param processName 当前进程名称
     */
    public abstract void onCreate(String processName);

}
