/*
 * Application delegate driven by Tinker. onBaseContextAttached sets up shared preferences, MMKV
 * and Tinker patching. onCreate then picks what to start per process: a process whose name
 * contains "booster", when TinkerProcessHelper does not report it as the main process, only
 * registers a BoosterHost, which answers key lookups and can start the main activity or
 * DaemonService. Any other process runs AppInitializer and then registers a ForegroundWatcher
 * whose background callback records login-key counters. Process names come from ActivityManager,
 * with /proc/<pid>/cmdline as the fallback.
 */
package com.tencent.belnonor;

import login.provider.CloudFileOperator;
import app.callback.ErrorCallback;

import app.process.ProcessInfo2;
import com.tencent.ep.booster.BoosterHost;
import com.tencent.ep.booster.BoosterManager;
import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import executor.BackgroundExecutor;
import app.launcher3.ForegroundWatcher;
import app.logging2.LogcatLogger;
import app.recommend.fetch.SharkNetworkManager;
import app.tinker.manager.TinkerManager;
import account.AccountApiProvider;
import account.login2.UserIdentityProcessor;
import app.report2.SoftUseUploadController;
import miui.TimestampHolder;
import prefs.SharedPrefsSettings;
import app.AppContext;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.tencent.mmkv.MMKV;
import com.tencent.belnonor.apps.tinker.callback.TinkerProcessHelper;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.flutter.FlutterModule;
import com.tencent.qqpim.service.DaemonService;
import com.tencent.belnonor.ui.BelnoNorAndroid;
import com.tencent.qqpim.AppInitializer;
import com.tencent.tinker.entry.ApplicationLike;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.List;

import org.json.JSONObject;

public class BelnoNorApplicationLike extends ApplicationLike
{

    private static final String TAG = "BelnoNorApplicationLike";

    /**
     * Set from getApplication() in onBaseContextAttached, so onCreate can read it; it holds the
     * same object as mApplication.
     */
    private Context mContext;
    private Application mApplication;
    /**
     * Assigned at the end of initTinker's Tinker setup.
     */
    private Tinker mTinker;

    /**
     * Wall-clock millis taken when the full-init path starts; it stays 0 in processes that take
     * the booster branch.
     */
    public static long mStartTime;

    public BelnoNorApplicationLike(
            Application application, int tinkerFlags, boolean tinkerLoadVerifyFlag, long applicationStartElapsedTime,
            long applicationStartMillisTime, Intent tinkerResultIntent)
    {
        super(
                application, tinkerFlags, tinkerLoadVerifyFlag, applicationStartElapsedTime,
                applicationStartMillisTime, tinkerResultIntent);
    }

    /**
     * An ApplicationLike is not itself an Application, so lifecycle callbacks have to be
     * registered on the wrapped Application.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void registerActivityLifecycleCallbacks(Application.ActivityLifecycleCallbacks callback)
    {
        getApplication().registerActivityLifecycleCallbacks(callback);
    }

    /**
     * Runs before onCreate. The preference store and MMKV are set up before initTinker, and
     * initTinker calls MultiDex.install first, before any Tinker classes are used.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    @Override
    public void onBaseContextAttached(Context base)
    {
        super.onBaseContextAttached(base);
        mApplication = getApplication();
        mContext = getApplication();
        // init SharedPrefs
        SharedPrefsSettings.setAppContext(mContext);
        // init MMKV
        MMKV.initialize(base);
        // init tinker
        initTinker(base);
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        // Any Exception from either branch is printed and swallowed. If one escapes the booster
        // branch before its return, control falls through and the foreground watcher is still
        // registered.
        try
        {
            Log.d(TAG, "onCreate");
            // Set first: ProcessInfo2 and isBelnoNorInForeground read AppContext.context.
            AppContext.context = mContext.getApplicationContext();
            ProcessInfo2.setContext(AppContext.context);
            // A process whose name contains "booster", other than the main process, only registers
            // the BoosterHost. It returns before AppInitializer and the foreground watcher.
            if (isAssistPushProcess(mContext) && !TinkerProcessHelper.isMainProcess())
            {
                // The host's getInfo and its start methods all log through FileLog with this
                // delegate's toString() as the tag.
                BoosterManager.getInstance().register(mContext, new BoosterHost()
                {

                    @Override
                    public Object getInfo(Context context, String key)
                    {
                        try
                        {
                            FileLog.logInfo(BelnoNorApplicationLike.this.toString(), "getInfo "
                                    + key);
                            if (TextUtils.isEmpty(key))
                            {
                                return null;
                            } else if ("proId".equals(key))
                            {
                                return 3;
                            } else if ("guid".equals(key))
                            {
                                // The GUID comes from SharkNetworkManager's legacy getter and is
                                // logged before it is returned.
                                String guid = SharkNetworkManager.getInstance().getGuidLegacy();
                                FileLog.logInfo(BelnoNorApplicationLike.this.toString(), "guid=" + guid);
                                return guid;
                            } else if ("alive".equals(key))
                            {
                                // True only when a process named exactly "com.tencent.belnonor" is
                                // running.
                                return isProcessExist(context, "com.tencent.belnonor");
                            } else if ("activated".equals(key))
                            {
                                // SOFT_IS_FIRST_RUN defaults to 1 when nothing is stored, so a
                                // fresh install reports false; any other stored value, such as 0,
                                // reports true.
                                int session = context.getSharedPreferences("SettingInfo",
                                        Context.MODE_PRIVATE).getInt("SOFT_IS_FIRST_RUN",
                                                1);
                                return session != 1;
                            } else if ("service_name".equals(key))
                            {
                                return "com.tencent.ep.pushleague.impl.PushLeagueService";
                            } else if ("push_key".equals(key))
                            {
                                return "coro_ps_b";
                            } else if ("push_coop".equals(key))
                            {
                                return "coro_pg_n";
                            } else if ("jce_type".equals(key))
                            {
                                return "coro_pj_t";
                            } else if ("is_biz_process".equals(key))
                            {
                                // Compares this process's name with the package name. If the name
                                // lookup returns null, equals gives false.
                                return "com.tencent.belnonor".equals(BelnoNorApplicationLike
                                        .getProcessName(mApplication, android.os.Process.myPid()));
                            } else if ("has_user_auth".equals(key))
                            {
                                return PrivacyDialogActivity.hasAllowed();
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    public boolean startBooster(
                            Context context, int platformID, String sdkId, String deviceInfo,
                            JSONObject jsonObject)
                    {
                        FileLog.logInfo(BelnoNorApplicationLike.this.toString(), "booster ");
                        try
                        {
                            Intent mIntent = new Intent();
                            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mIntent.setClass(context, BelnoNorAndroid.class);
                            mIntent.putExtra("platform_id", "epbooster");
                            mIntent.putExtra("sdk_id", "2");
                            // With a null jsonObject, only the platform_id and sdk_id extras are
                            // sent.
                            if (jsonObject != null)
                            {
                                mIntent.putExtra("outer_device_info", jsonObject.optString("deviceInfo"));
                                // The liveness flag is written into the caller's JSONObject before
                                // it is serialized, so outer_extra_param carries it and the
                                // caller's object is changed too.
                                jsonObject.put("mqq_is_alive", isProcessExist(context, "com.tencent.belnonor"));
                                mIntent.putExtra("outer_extra_param", jsonObject.toString());
                                mIntent.putExtra("channel_id", jsonObject.optString("channel"));
                            }
                            context.startActivity(mIntent);
                            return true;
                        } catch (Throwable t)
                        {
                            FileLog.logError(BelnoNorApplicationLike.this.toString(), t.toString());
                            return false;
                        }
                    }

                    @Override
                    public boolean startBoosterService(
                            Context context, int platformID, String sdkId, String deviceInfo,
                            JSONObject jsonObject)
                    {
                        Log.i(BelnoNorApplicationLike.this.toString(), "boosterService jsonObject  =" + jsonObject);
                        try
                        {
                            Intent mIntent = new Intent(context, DaemonService.class);
                            mIntent.putExtra("platform_id", "epbooster");
                            mIntent.putExtra("sdk_id", "2");
                            if (jsonObject != null)
                            {
                                mIntent.putExtra("outer_device_info", jsonObject.optString("deviceInfo"));
                                jsonObject.put("mqq_is_alive", isProcessExist(context, "com.tencent.belnonor"));
                                mIntent.putExtra("outer_extra_param", jsonObject.toString());
                                mIntent.putExtra("channel_id", jsonObject.optString("channel"));
                            }
                            context.startService(mIntent);
                            return true;
                        } catch (Throwable t)
                        {
                            FileLog.logError(BelnoNorApplicationLike.this.toString(), t.toString());
                            return false;
                        }
                    }

                    @Override
                    public List<Integer> getCheckPerList(Context context)
                    {
                        FileLog.logInfo(BelnoNorApplicationLike.this.toString(), "getCheckPerList ");
                        return null;
                    }
                });
                // Ends onCreate here, so AppInitializer, the start timestamps and the
                // ForegroundWatcher are skipped in this process.
                return;
            } else
            {
                //初始化Application
                mStartTime = System.currentTimeMillis();
                TimestampHolder.timestamp = System.currentTimeMillis();
                // processName can be null when both lookups fail, and it is passed on unchanged.
                String processName = getProcessName(mApplication, android.os.Process.myPid());
                AppInitializer.initApplication(mApplication, processName);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Registered on the wrapped Application; it runs on every path that does not hit the
        // booster return.
        ForegroundWatcher foregroundWatcher = new ForegroundWatcher();
        foregroundWatcher.register(mApplication, new ForegroundWatcher.ForegroundListener()
        {
            @Override
            public void onForeground()
            {
                Log.i(TAG, "app is in the foreground");
            }

            @Override
            public void onBackground()
            {
                Log.i(TAG, "app is in the background");
                if (AccountApiProvider.getAccount().isLogined())
                {
                    SoftUseUploadController.reportCount(37272, false);
                    if (UserIdentityProcessor.getInstance().isResultOk())
                    {
                        CloudFileOperator.getInstance().setLoginKeyValid(true);
                        SoftUseUploadController.reportCount(37270, false);
                    } else
                    {
                        CloudFileOperator.getInstance().setLoginKeyValid(false);
                        SoftUseUploadController.reportCount(37271, false);
                    }
                }
                // Moves the reporting and the verifyLoginKey call off the calling thread.
                BackgroundExecutor.getInstance().execute(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        SoftUseUploadController.reportCount(37266, false);
                        CloudFileOperator.getInstance().verifyLoginKey(new ErrorCallback()
                        {
                            @Override
                            public void onError(int i)
                            {
                                // Maps the verification code to a counter: 0 gives 37267, -2 gives
                                // 37269, and any other value, such as -1, gives 37268.
                                if (i == 0)
                                {
                                    SoftUseUploadController.reportCount(37267, false);
                                } else if (i == -2)
                                {
                                    SoftUseUploadController.reportCount(37269, false);
                                } else
                                {
                                    SoftUseUploadController.reportCount(37268, false);
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Android calls onTerminate only in emulated environments, so this Flutter teardown does not
     * run when a process is killed on a device.
     */
    @Override
    public void onTerminate()
    {
        super.onTerminate();
        FlutterModule.desFlutterBoost();
    }

    /**
     * Needs AppContext.context, which onCreate assigns. Returns false when the task list is null
     * or empty, or its first entry is null.
     */
    public boolean isBelnoNorInForeground()
    {
        // AppContext.context is set in onCreate; calling this before onCreate throws a
        // NullPointerException.
        ActivityManager am = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (runningTasks == null || runningTasks.isEmpty())
        {
            Log.e(TAG, "running task is null, ams is abnormal!!!");
            return false;
        }

        // The list checked above is reused here, so the entry comes from that same query.
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        if (runningTaskInfo == null)
        {
            Log.e(TAG, "failed to get RunningTaskInfo");
            return false;
        }

        String curPackageName = runningTaskInfo.topActivity.getPackageName();
        return "com.tencent.belnonor".equals(curPackageName);
    }

    /**
     * Scans the running app processes for an exact name match. A null or empty name returns false
     * without a query, and a null ActivityManager also gives false.
     */
    public static boolean isProcessExist(Context context, String processName)
    {
        boolean ret = false;
        if (TextUtils.isEmpty(processName))
        {
            return ret;
        }
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null)
        {
            List<ActivityManager.RunningAppProcessInfo> procList = mActivityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : procList)
            {
                if (processName.equals(appProcess.processName))
                {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Resolves the current process's name by matching its pid among the running processes. A null
     * context, a failed query or no match leaves the name empty and gives false. Example: a name
     * of "pkg:booster" gives true, while a name without that substring gives false.
     */
    public static boolean isAssistPushProcess(Context context)
    {
        if (context == null)
            return false;
        String currentProcessName = "";
        final int pid = android.os.Process.myPid();
        try
        {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null)
            {
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                if (processes != null && processes.size() > 0)
                {
                    for (ActivityManager.RunningAppProcessInfo process : processes)
                    {
                        if (process != null && pid == process.pid)
                        {
                            currentProcessName = process.processName;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable e)
        {
            e.printStackTrace();
        }
        return !TextUtils.isEmpty(currentProcessName) && currentProcessName.contains("booster");
    }

    /**
     * Order matters: MultiDex must be installed before classes from secondary dex files load. The
     * delegate and logger are handed to TinkerManager and TinkerInstaller before
     * TinkerManager.install, so the install can use them.
     */
    private void initTinker(Context base)
    {
        MultiDex.install(base);
        TinkerManager.setApplicationLike(this);
        TinkerManager.installCrashHandler();
        TinkerManager.setTinkerEnabled(true);
        TinkerInstaller.setLogIml(new LogcatLogger());
        TinkerManager.install(this);
        mTinker = Tinker.with(getApplication());
        try
        {
            // Loads native libraries for the "armeabi" ABI through Tinker. A failure is only
            // logged, so startup continues without them.
            TinkerLoadLibrary.installNavitveLibraryABI(getApplication(), "armeabi");
        } catch (Throwable throwable)
        {
            Log.e(TAG, "installNavitveLibraryABI error: " + Log.getStackTraceString(throwable));
        }
    }

    /**
     * Returns the name of the ActivityManager entry whose pid matches. When the list is null, no
     * entry matches, or the query throws, it falls back to the /proc read. That read always uses
     * this process's own pid, and every caller here passes myPid().
     */
    public static String getProcessName(Application application, int pid)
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
    private static String getProcessName()
    {
        try
        {
            // 从 /proc/<pid>/cmdline 读取当前进程名
            File file = new File("/proc/" + android.os.Process.myPid() + "/cmdline");
            BufferedReader mBufferedReader = new BufferedReader(new FileReader(file));
            // cmdline holds NUL-separated arguments with no newline, so readLine returns them all,
            // and trim() strips the trailing NULs. For example, "pkg:booster\0" becomes
            // "pkg:booster". An empty file makes readLine return null, and the catch then returns
            // null.
            String processName = mBufferedReader.readLine().trim();
            mBufferedReader.close();
            return processName;
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
