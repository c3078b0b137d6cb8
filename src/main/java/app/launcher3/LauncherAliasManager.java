/*
 * Switches the launcher icon by enabling one of a fixed set of activity-alias components and
 * disabling the rest. It picks the alias from a cloud-delivered config, the calendar date, the
 * time since the app was last opened, and the source that triggered a check. onAliasTrigger and
 * checkShowByAwaken run their gates on a background executor under one shared lock, and both end
 * in applyAlias, which only posts a request message to a private handler thread.
 * handleAliasMessage then flips the main activity's enabled state and waits for the resulting
 * PACKAGE_CHANGED broadcast or a 9.8 second timeout. After that it enables the requested alias and
 * disables the others. The current icon is never cached but read back from package manager state,
 * and aliases already shown are kept in shared preferences when the config asks for each to be
 * shown only once.
 */
package app.launcher3;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import executor.BackgroundExecutor;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.upload.FileUploadCenter;
import download.FileDownloadCenter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import app.desktopicon.config.DesktopIconConfig;
import app.desktopicon.config.DesktopIconConfigParam;

import app.config.strategy.ConfigStrategyFactory;

import app.util4.MainThread2;

import app.AppContext;

import app.report2.SoftUseUploadController;

import prefs.SharedPrefsSettings;

/**
 * 桌面图标（activity-alias）切换管理
 */
public class LauncherAliasManager {
    /**
     * Created lazily by getInstance; volatile so that the double-checked lock there never hands
     * out a half-built object to another thread.
     */
    private static volatile LauncherAliasManager instance = null;

    /**
     * Bound to the "alias_thread" looper, so every alias message is handled one at a time on that
     * single thread; pendingAliasName is read and written only from handleAliasMessage, and
     * therefore only on that thread.
     */
    private Handler handler;
    //保存所有要切换的图标
    private ArrayList<String> aliasNames = new ArrayList<String>();
    /**
     * Application context from AppContext, used for every ComponentName and package manager call
     * made by the handler thread.
     */
    private Context context;

    /**
     * Listens for package changes and turns them into message 2 of the switch protocol; it is
     * built and registered in the constructor.
     */
    BroadcastReceiver aliasReceiver = null;

    /**
     * Stays null until a load returns data; ensureConfigLoaded uses this null to decide whether to
     * retry.
     */
    private DesktopIconConfig desktopIconConfig;
    /**
     * First entry of desktopIconConfig.params, or null; while null, isCloudConditionSupported and
     * isCloudAvailableBrand return false and the show-once rule is off.
     */
    private DesktopIconConfigParam cloudConfig = null;

    /**
     * Fully qualified alias class named by the latest message 1; message 3 enables it and then
     * resets it to null, and message 2 does anything only while it is non-empty.
     */
    private String pendingAliasName;

    /**
     * Static but assigned once, in the private constructor; both check runners share it, so at
     * most one check runs at a time.
     */
    private static ReentrantLock lock;
    //要替换的图片类型
    public enum AliasType {
        /**
         * Each constant carries an int flag, running 0 to 10 in declaration order; the flag is
         * what recordCurShowAlias stores and isCurAliasShowed looks up.
         */
        DEFAULT(0), FESTIVAL_DOUBLE_11(1), FESTIVAL_DOUBLE_12(2), FESTIVAL_SPRING(
                3), FESTIVAL_NEW_YEAR(4), CONTACT_BACKUP(5), WECHAT_CLEAN(6), CONTACT_CHANGED(
                7), VIEW_DOCUMENT(8),FESTIVAL_618(9),NEW_8_VESION(10);
        public int flag;

        AliasType(int flag) {
            this.flag = flag;
        }

        public int toInt() {
            return flag;
        }

        /**
         * Maps a stored flag back to its constant; any value outside 0 to 10 falls to DEFAULT,
         * e.g. fromInt(42) returns DEFAULT.
         */
        public static AliasType fromInt(int f) {
            switch (f) {
                case 0:
                    return DEFAULT;
                case 1:
                    return FESTIVAL_DOUBLE_11;
                case 2:
                    return FESTIVAL_DOUBLE_12;
                case 3:
                    return FESTIVAL_SPRING;
                case 4:
                    return FESTIVAL_NEW_YEAR;
                case 5:
                    return CONTACT_BACKUP;
                case 6:
                    return WECHAT_CLEAN;
                case 7:
                    return CONTACT_CHANGED;
                case 8:
                    return VIEW_DOCUMENT;
                case 9:
                    return FESTIVAL_618;
                case 10:
                    return NEW_8_VESION;
                default:
                    return DEFAULT;
            }
        }
    }

    /**
     * Converts cloudConfig.negativeDays to milliseconds, using 15 days when no config is loaded;
     * the 1000L factor makes the last product a long, so 15 days gives 15 * 86,400 * 1000 =
     * 1,296,000,000 ms.
     */
    private long getAwakenIntervalMillis() {
        int mDays = 15;
        if(cloudConfig != null) {
            mDays = cloudConfig.negativeDays;
        }
        return mDays * 24 * 60 * 60 * 1000L;
    }

    /**
     * Runs once, from getInstance: it starts the handler thread, lists the aliases, registers the
     * receiver and makes a first config load.
     */
    private LauncherAliasManager() {
        // onAliasTrigger and checkShowByAwaken are instance methods, so by the time either runs,
        // this assignment has already set the lock.
        lock = new ReentrantLock();
        HandlerThread thread = new HandlerThread("alias_thread");
        thread.start();
        this.context = AppContext.context;

        // Every alias that message 3 disables when another is requested; a new alias must be added
        // here as well, or message 3 will never disable it.
        aliasNames.add("com.tencent.belnonor.ui.DefaultAliasActivity");
        aliasNames.add("com.tencent.belnonor.ui.Double11AliasActivity");
        aliasNames.add("com.tencent.belnonor.ui.Double12AliasActivity");
        aliasNames.add("com.tencent.belnonor.ui.NewYearAliasActivity");
        aliasNames.add("com.tencent.belnonor.ui.SpringFestivalAliasActivity");
        aliasNames.add("com.tencent.belnonor.ui.SixOneEightAliasActivity");
        aliasNames.add("com.tencent.belnonor.ui.WechatCleanAliasActivity");
        aliasNames.add("com.tencent.belnonor.ui.ContactChangedAliasActivity");
        aliasNames.add("com.tencent.belnonor.ui.ViewDocumentAliasActivity");
        aliasNames.add("com.tencent.belnonor.ui.ContactBackupAliasActivity");
        aliasNames.add("com.tencent.belnonor.ui.New8VersionAliasActivity");

        // Forwards every message to handleAliasMessage on the alias thread, which keeps the whole
        // switch sequence serial.
        this.handler = new Handler(thread.getLooper()) {
            public void handleMessage(Message msg) {
                handleAliasMessage(msg);
            }
        };

        // Package-change broadcasts carry a package: data URI, and a filter without a matching
        // data scheme would not receive them.
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.PACKAGE_CHANGED");
        filter.addDataScheme("package");
        aliasReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {
                // The receiver only hops to the main thread and from there posts to the alias
                // handler; no component state is touched here.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        FileLog.logError("LauncherAliasManager", "收到了广播");
                        Bundle bundle = intent.getExtras();
                        if (null != bundle) {
                            // Only broadcasts flagged DONT_KILL_APP go on, and every
                            // setComponentEnabledSetting call in this class passes that flag.
                            if (bundle.getBoolean("android.intent.extra.DONT_KILL_APP")) {
                                // The changed component names are only logged; they play no part
                                // in the decision.
                                String[] nameList = bundle.getStringArray("android.intent.extra.changed_component_name_list");
                                if (null != nameList && nameList.length > 0) {
                                    for (int i = 0; i < nameList.length; ++i) {
                                        FileLog.logInfo("LauncherAliasManager", "mMsgReceiver 【activity】" + nameList[i]);
                                    }
                                }
                                // The broadcast has arrived, so the 9.8 s fallback (message 4)
                                // queued by message 1 is cancelled and message 2 takes over; if a
                                // message 2 is already queued, no second one is added.
                                if (LauncherAliasManager.this.handler.hasMessages(4)) {
                                    LauncherAliasManager.this.handler.removeMessages(4);
                                }
                                if (!LauncherAliasManager.this.handler.hasMessages(2)) {
                                    LauncherAliasManager.this.handler.sendEmptyMessage(2);
                                }
                            }
                        }
                    }
                });
            }
        };
        AppContext.context.registerReceiver(aliasReceiver, filter);

        // First config attempt; if it returns nothing, ensureConfigLoaded tries again later.
        loadDesktopIconConfig();
    }

    /**
     * The unsynchronized read skips locking once the instance exists, and the second check inside
     * the lock stops two racing threads from each building one.
     */
    public static LauncherAliasManager getInstance() {
        if (instance == null) {
            synchronized (LauncherAliasManager.class) {
                if (instance == null) {
                    instance = new LauncherAliasManager();
                }
            }
        }
        return instance;
    }

    /**
     * 拉取图标替换配置
     */
    private void loadDesktopIconConfig() {
        desktopIconConfig = (DesktopIconConfig) ConfigStrategyFactory.getDesktopIconStrategy()
                .getConfigData();
        Log.d("LauncherAliasManager", "mDesktopIconConfig" + desktopIconConfig);
        Log.d("LauncherAliasManager", "thread：" + MainThread2.isMainThread());
        // Only the first params entry becomes cloudConfig; a null or empty list leaves cloudConfig
        // unchanged.
        if (desktopIconConfig != null && desktopIconConfig.params != null
                && desktopIconConfig.params.size() > 0) {
            cloudConfig = desktopIconConfig.params.get(0);
        }
    }

    /**
     * 提供按需使用的能力
     */
    public void ensureConfigLoaded() {
        // Loads only while no config has been obtained, and runs an awaken check right after a
        // load that returns data; once desktopIconConfig is set, later calls do nothing.
        if (desktopIconConfig == null) {
            loadDesktopIconConfig();

            if (desktopIconConfig != null) {
                checkShowByAwaken();
            }
        }
    }

    /**
     * 按触发来源检查条件并替换桌面图标
     */
    public void onAliasTrigger(final int trigger) {
        // All checks run on the background executor, off the caller's thread, since they query
        // task lists and package manager state.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // If another check holds the lock, this request is dropped rather than queued;
                // lock and unlock sit in try/finally, so every early return still releases it.
                if (!lock.isLocked()) {
                    try {
                        lock.lock();
                        //【1】是否拉活场景
                        if (!isForegroundFromBelnoNor()) {
                            return;
                        }
                        //【2】 判断条件2 下载/上传/转换任务是否空闲
                        if (!isDeviceConditionMet()) {
                            return;
                        }
                        //【3】判断条件3 替换图标需要判断开关、开始/结束时间和/品牌
                        if (!isCloudConditionSupported()) {
                            return;
                        }
                        // Uses the brand codes from cloudConfig.brands rather than a fixed list.
                        if (!isCloudAvailableBrand()) {
                            return;
                        }

                        // Sampled once; applyAlias only queues a message, so this value still
                        // describes the icon from before any request made later in this run.
                        int nCurAliasType = getCurrentAliasType().toInt();
                        AliasType currentFestivalType = currentFestivalType();
                        // Two cases pass on: both sides are the same festival type, or neither is
                        // a festival. Anything else applies the date's type. E.g. on Nov 5 with
                        // the default icon it applies FESTIVAL_DOUBLE_11, and on Dec 20 with the
                        // Double12 icon currentFestivalType is DEFAULT, so the default icon is
                        // requested.
                        if (isFestivalAlias(currentFestivalType.toInt())
                                && isFestivalAlias(nCurAliasType) && currentFestivalType.toInt() == nCurAliasType) {
                            //通过
                        } else if (!isFestivalAlias(currentFestivalType.toInt()) && !isFestivalAlias(nCurAliasType)) {
                            //通过
                        } else {
                            //替换节日图标
                            applyAlias(currentFestivalType);
                            return;
                        }

                        // 上次打开时间
                        long nLastTime = SharedPrefsSettings.getInstance().getLong("LASTTIME_OPEN_APP", 0L);
                        // cloudConfig is non-null here because isCloudConditionSupported returned
                        // true. Logic 1 requests the backup icon when the stored open time is 0 or
                        // at least the awaken interval old, e.g. 16 days with the default 15.
                        if (cloudConfig.logicType == 1) {
                            if (nLastTime == 0) {// 没有打开记录，立即替换图标
                                applyAlias(AliasType.CONTACT_BACKUP);
                                return;
                            } else if (System.currentTimeMillis() - nLastTime >= getAwakenIntervalMillis()) {// 超过x天了无主动使用
                                applyAlias(AliasType.CONTACT_BACKUP);
                                return;
                            }
                        } else if (cloudConfig.logicType == 2){
                            // 逻辑2 处理：检查上一周是否有主动用户行为
                            Calendar calendar = Calendar.getInstance();
                            // Goes back seven days, then moves to that week's Saturday at
                            // 23:59:59; which Saturday that is depends on the calendar's first day
                            // of week.
                            calendar.add(Calendar.DATE, -7);
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            calendar.set(Calendar.HOUR_OF_DAY, 23);
                            calendar.set(Calendar.MINUTE, 59);
                            calendar.set(Calendar.SECOND, 59);
                            long nSunday = calendar.getTimeInMillis();
                            // 7 * 24 * 3600 * 1000 is 604,800,000 ms and fits in an int, so the
                            // window is (that Saturday minus seven days, that Saturday]. A hit
                            // requests the backup icon without returning, so later steps still
                            // run.
                            if ((nLastTime > (nSunday - 7 * 24 * 3600 * 1000)) && nLastTime <= nSunday) {
                                // 替换备份图标
                                applyAlias(AliasType.CONTACT_BACKUP);
                            }
                        }

                        //【4】按触发来源替换推送图标
                        if (nCurAliasType == AliasType.DEFAULT.toInt()) {
                            // Only when the sampled icon was DEFAULT: trigger 13 requests
                            // VIEW_DOCUMENT, 15 requests CONTACT_CHANGED and 18 requests
                            // WECHAT_CLEAN; any other code requests nothing.
                            switch (trigger) {
                                case 13: {
                                    applyAlias(AliasType.VIEW_DOCUMENT);
                                    break;
                                }
                                case 15: {
                                    applyAlias(AliasType.CONTACT_CHANGED);
                                    break;
                                }
                                case 18: {
                                    applyAlias(AliasType.WECHAT_CLEAN);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        }

                        //5、判断仅仅显示一次
                        if (cloudConfig != null && cloudConfig.onlyShowOnce) {
                            //5-1、如果将要替换的图标之前已经展示过了
                            if (isCurAliasShowed(getCurrentAliasType())) {//则变为默认图标
                                // getCurrentAliasType reads live state, which still predates
                                // requests queued earlier in this run, since the switch lands only
                                // after the handler's 9.8 s wait.
                                applyAlias(AliasType.DEFAULT);
                                return;
                            }
                        }
                    } finally {
                        // Reached on every path, including the early returns above.
                        lock.unlock();
                    }
                }
            }
        });
    }

    /**
     * 拉活场景下检查条件并替换桌面图标
     */
    public void checkShowByAwaken() {
        // Uses the same lock as onAliasTrigger. It differs in gate order (cloud switch before task
        // idleness), has no trigger step, and sends any push icon back to default.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!lock.isLocked()) {
                    try {
                        lock.lock();
                        //【1】是否拉活场景
                        if (!isForegroundFromBelnoNor()) {
                            return;
                        }
                        //【2】 判断条件1 替换图标需要判断开关、开始/结束时间和/品牌
                        if (!isCloudConditionSupported()) {
                            return;
                        }

                        if (!isDeviceConditionMet()) {
                            return;
                        }
                        if (!isCloudAvailableBrand()) {
                            return;
                        }

                        //【2-2】节日图标判断
                        AliasType currentFestivalType = currentFestivalType();
                        // Sampled before any request queued in this run, like nCurAliasType in
                        // onAliasTrigger.
                        int nCurAliasType = getCurrentAliasType().toInt();
                        if (isFestivalAlias(currentFestivalType.toInt())
                                && isFestivalAlias(nCurAliasType) && currentFestivalType.toInt() == nCurAliasType) {
                            //通过
                        } else if (!isFestivalAlias(currentFestivalType.toInt()) && !isFestivalAlias(nCurAliasType)) {
                            //通过
                        } else {
                            //替换节日图标
                            FileLog.logError("LauncherAliasManager", "checkShowByAwaken:符合节日图标条件：从" + getCurrentAliasName() + "替换成：" + currentFestivalType);
                            applyAlias(currentFestivalType);
                            return;
                        }

                        // 上次打开时间
                        long nLastTime = SharedPrefsSettings.getInstance().getLong("LASTTIME_OPEN_APP", 0L);
                        // Same logic 1 rule as in onAliasTrigger; cloudConfig is non-null once
                        // isCloudConditionSupported passed.
                        if (cloudConfig.logicType == 1) {
                            if (nLastTime == 0) {// 没有打开记录，立即替换图标
                                FileLog.logError("LauncherAliasManager", "checkShowByAwaken:符合安装后没有主动行为,换图标条件：从" + getCurrentAliasName() + "替换成：" + AliasType.CONTACT_BACKUP);
                                applyAlias(AliasType.CONTACT_BACKUP);
                                return;
                            } else if (System.currentTimeMillis() - nLastTime >= getAwakenIntervalMillis()) {// 超过x天了无主动使用
                                FileLog.logError("LauncherAliasManager", "checkShowByAwaken:符合已有15天没有主动行为，换图标条件：从" + getCurrentAliasName() + "替换成：" + AliasType.CONTACT_BACKUP);
                                applyAlias(AliasType.CONTACT_BACKUP);
                                return;
                            }
                        } else if (cloudConfig.logicType == 2){
                            // 逻辑2 处理：检查上一周是否有主动用户行为
                            Calendar calendar = Calendar.getInstance();
                            // Same Saturday window as in onAliasTrigger: seven days back, then
                            // Saturday 23:59:59 of that week.
                            calendar.add(Calendar.DATE, -7);
                            calendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                            calendar.set(Calendar.HOUR_OF_DAY, 23);
                            calendar.set(Calendar.MINUTE, 59);
                            calendar.set(Calendar.SECOND, 59);
                            long nSunday = calendar.getTimeInMillis();
                            // An open inside the seven days ending at that Saturday requests the
                            // backup icon and carries on to the push and show-once steps.
                            if ((nLastTime > (nSunday - 7 * 24 * 3600 * 1000)) && nLastTime <= nSunday) {
                                // 替换备份图标
                                FileLog.logError("LauncherAliasManager", "checkShowByAwaken:符合说明用户在上一周有主动行为条件：从" + getCurrentAliasName() + "替换成：" + AliasType.CONTACT_BACKUP);
                                applyAlias(AliasType.CONTACT_BACKUP);
                            }
                        }
                        // Uses the type sampled before this run's requests, so a backup request
                        // queued above can be followed here by a DEFAULT request; the later
                        // message 1 overwrites pendingAliasName.
                        if (isPushAlias(nCurAliasType)) {
                            // 业务Push图标换回默认图标
                            FileLog.logError("LauncherAliasManager", "checkShowByAwaken:符合当前是业务Push图标，换回默认图标条件：从" + getCurrentAliasName() + "替换成：" + AliasType.DEFAULT);
                            applyAlias(AliasType.DEFAULT);
                        }

                        //5、判断仅仅显示一次
                        if (cloudConfig != null && cloudConfig.onlyShowOnce) {
                            //5-1、如果将要替换的图标之前已经展示过了
                            if (isCurAliasShowed(getCurrentAliasType())) {//则变为默认图标
                                // Reads the live icon, which may not yet reflect requests queued
                                // earlier in this run.
                                FileLog.logError("LauncherAliasManager", "checkShowByAwaken:当前图标已展示过一次了，符合仅展示一次，替换回默认图标条件：从" + getCurrentAliasName() + "替换成：" + AliasType.DEFAULT);
                                applyAlias(AliasType.DEFAULT);
                            }
                        }

                        FileLog.logError("LauncherAliasManager", "checkShowByAwaken:没有替换条件符合，不进行替换操作");

                    } finally {
                        // Released on every path, including the early returns.
                        lock.unlock();
                    }
                }
            }

        });

    }

    //是否可以进行图标的替换（下载、上传、转换等任务空闲时才可以）
    public boolean isDeviceConditionMet() {
        // True when the file download and upload queues are both empty, or when the conversion
        // queue is empty and DownloadCenter reports idle; one idle pair is enough, whatever the
        // other pair is doing.
        boolean bSupport = false;
        if ((FileDownloadCenter.getInstance().countInProgress() == 0
                && FileUploadCenter.getInstance().getActiveTaskCount() == 0)
                || (ConversionManager.getInstance().countRunningItems() == 0
                && DownloadCenter.getInstance().isIdle())) {
            bSupport = true;
        }
        return bSupport;
    }

    //是否满足了云指令的开关条件
    public boolean isCloudConditionSupported() {
        // Fails when no config is loaded or iconSwitch is off; otherwise the current time must lie
        // within [startTime, endTime], both ends inclusive, compared as epoch milliseconds.
        boolean bSupport = false;
        if (cloudConfig == null || !cloudConfig.iconSwitch) {
            FileLog.logError("LauncherAliasManager", "isCloudConditionSupport: bool:云指令未拉到/开关为关");
            return bSupport;
        }
        long startTime = cloudConfig.startTime;
        long endTime = cloudConfig.endTime;
        if (System.currentTimeMillis() >= startTime && System.currentTimeMillis() <= endTime) {
            bSupport = true;
            FileLog.logError("LauncherAliasManager", "isCloudConditionSupport: bool:云指令全部条件符合替换图标");
        }else{
            FileLog.logError("LauncherAliasManager", "isCloudConditionSupport: bool:云指令的时间条件不符合");
        }
        return bSupport;
    }

    //是否在拉活场景下
    public static boolean isForegroundFromBelnoNor() {
        // Starts true, so a null or empty task list, or no task rooted in the app's package,
        // counts as an awaken scene.
        boolean isForegroundDoAction = true;
        // "activity" is the ACTIVITY_SERVICE name; up to 255 running tasks are requested.
        ActivityManager activityManager = (ActivityManager) AppContext.context
                .getSystemService("activity");
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager
                .getRunningTasks(255);
        if (runningTasks != null && runningTasks.size() > 0) {
            isForegroundDoAction = true;
            // Among the app's own tasks the first one decides: if it holds only BelnoNorAndroid
            // the loop stops with true; any other shape sets false, and a later matching task
            // cannot set it back.
            for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
                if (taskInfo.numActivities > 0 && taskInfo.baseActivity != null) {
                    if ("com.tencent.belnonor".equals(taskInfo.baseActivity
                            .getPackageName())) {
                        if (taskInfo.numActivities == 1
                                && taskInfo.baseActivity.getClassName().equals(
                                "com.tencent.belnonor.ui.BelnoNorAndroid"))
                            break;
                        else
                            isForegroundDoAction = false;
                    }
                }
            }
        }
        if (isForegroundDoAction) {
            FileLog.logError("LauncherAliasManager","isForegroundFromBelnoNor: bool:当前app场景为拉活场景，符合替换图标");
        } else {
            FileLog.logError("LauncherAliasManager","isForegroundFromBelnoNor: bool:当前app场景不符合替换图标");
        }
        return isForegroundDoAction;
    }

    /**
     * NEW_8_VESION counts as a festival type, so it takes part in the festival comparison and is
     * never treated as a push type.
     */
    private boolean isFestivalAlias(int nAliasType) {
        if (nAliasType == AliasType.FESTIVAL_DOUBLE_11.toInt() || nAliasType == AliasType.FESTIVAL_DOUBLE_12.toInt()
                || nAliasType == AliasType.FESTIVAL_NEW_YEAR.toInt()
                || nAliasType == AliasType.FESTIVAL_SPRING.toInt()
                || nAliasType == AliasType.FESTIVAL_618.toInt()
                || nAliasType == AliasType.NEW_8_VESION.toInt()) {
            return true;
        }
        return false;
    }

    /**
     * The four types requested by the trigger step and by logic 1 and 2; checkShowByAwaken sends
     * these back to DEFAULT.
     */
    private boolean isPushAlias(int nAliasType) {
        if (nAliasType == AliasType.CONTACT_CHANGED.toInt() || nAliasType == AliasType.VIEW_DOCUMENT.toInt()
                || nAliasType == AliasType.WECHAT_CLEAN.toInt()
                || nAliasType == AliasType.CONTACT_BACKUP.toInt()) {
            return true;
        }
        return false;
    }

    private AliasType currentFestivalType() {
        AliasType aliasType = AliasType.DEFAULT;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        // Uses the device's local calendar; Calendar.MONTH is zero-based, hence the +1.
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DATE);

        // Windows are Nov 1–11, Dec 1–12, Dec 25–Jan 3, Feb 11–26, Jun 6–22 and Sep 22–Oct 22;
        // e.g. Jan 2 gives FESTIVAL_NEW_YEAR and Mar 1 gives DEFAULT.
        if (month == 11 && date >= 1 && date <= 11) {
            aliasType = AliasType.FESTIVAL_DOUBLE_11;
        } else if (month == 12 && date >= 1 && date <= 12) {
            aliasType = AliasType.FESTIVAL_DOUBLE_12;
        } else if ((month == 12 && date >= 25 && date <= 31)
                || (month == 1 && date >= 1 && date <= 3)) {
            aliasType = AliasType.FESTIVAL_NEW_YEAR;
        } else if (month == 2 && date >= 11 && date <= 26) { // 春节
            aliasType = AliasType.FESTIVAL_SPRING;
        } else if (month == 6 && date >= 6 && date <= 22) { // 618
            aliasType = AliasType.FESTIVAL_618;
        } else if ((month == 9 && date >= 22 && date <= 31)
                || (month == 10 && date >= 1 && date <= 22)) {
            aliasType = AliasType.NEW_8_VESION;
        }else {
            aliasType = AliasType.DEFAULT;
        }
        return aliasType;
    }

    /**
     * Three-step switch on the alias thread. Message 1 stores the request, flips the main activity
     * and queues message 4 for 9.8 s later. The broadcast that follows replaces message 4 with
     * message 2, which flips the main activity again and queues message 3 for 9.8 s later. Message
     * 3 or 4 does the actual enable and disable.
     */
    private void handleAliasMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                this.pendingAliasName = (String) msg.obj;
                Log.i("LauncherAliasManager",
                        "applyAlias receive request " + this.pendingAliasName);

                // A request for the default alias when it is already enabled, or still in its
                // manifest default state, ends here with nothing flipped or scheduled.
                if (TextUtils.equals("com.tencent.belnonor.ui.DefaultAliasActivity",
                        this.pendingAliasName)) {
                    PackageManager pm = this.context.getPackageManager();

                    int defaultState = pm.getComponentEnabledSetting(new ComponentName(this.context,
                            "com.tencent.belnonor.ui.DefaultAliasActivity"));
                    if ((defaultState == PackageManager.COMPONENT_ENABLED_STATE_ENABLED)
                            || (defaultState == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT)) {
                        Log.i("LauncherAliasManager",
                                "applyAlias receive same default alias, direct return : "
                                        + defaultState);

                        return;
                    }

                }

                // Flipping the main activity makes the package manager send PACKAGE_CHANGED to the
                // receiver; message 4 is the fallback if that broadcast never arrives.
                toggleMainComponent(this.context);
                this.handler.sendEmptyMessageDelayed(4, 9800L);
                break;
            }
            // Has no break, so after logging it runs message 3's body.
            case 4:
                Log.i("LauncherAliasManager", "applyAlias deal request TRY_DEAL");
            case 3:
                // Empty when an earlier message 3 or 4 already finished this request; nothing
                // happens then.
                if (!TextUtils.isEmpty(this.pendingAliasName)) {
                    Log.i("LauncherAliasManager", "applyAlias deal request");
                    // The requested alias is enabled before the others are disabled, so the set
                    // never passes through a step where every alias is disabled.
                    enableComponent(this.context,
                            new ComponentName(this.context, this.pendingAliasName));

                    for (int i = 0; i < this.aliasNames.size(); i++) {
                        String aliasName = this.aliasNames.get(i);
                        if (!TextUtils.equals(this.pendingAliasName, aliasName)) {
                            disableComponent(this.context,
                                    new ComponentName(this.context, aliasName));
                        }
                    }
                    // Clearing here means the PACKAGE_CHANGED broadcasts caused by the enable and
                    // disable calls above reach message 2 with nothing to do.
                    this.pendingAliasName = null;
                    // Reports the alias read back from the package manager, with model,
                    // manufacturer and SDK level, under two event ids.
                    SoftUseUploadController.reportStringParams(37744, false,
                            new String[]{getCurrentAliasName(), PlatformInfo.getModel(),
                                    PlatformInfo.getManufacturer(),
                                    String.valueOf(Build.VERSION.SDK_INT)});
                    SoftUseUploadController.reportStringParams(37646, false,
                            new String[]{getCurrentAliasName(), PlatformInfo.getModel(),
                                    PlatformInfo.getManufacturer(),
                                    String.valueOf(Build.VERSION.SDK_INT)});
                    if (getCurrentAliasName() != "com.tencent.belnonor.ui.DefaultAliasActivity")
                        SoftUseUploadController.reportCount(37747, false);
                }
                break;
            // 收到组件变化广播后，重新切换一次并延迟处理
            case 2:
                // Runs only while a request is pending and no message 3 is queued, so the
                // broadcast caused by this second flip, or a repeated broadcast, does not start
                // another round.
                if ((!TextUtils.isEmpty(this.pendingAliasName))
                        && (!this.handler.hasMessages(3))) {
                    Log.i("LauncherAliasManager", "applyAlias send request");
                    toggleMainComponent(this.context);
                    this.handler.sendEmptyMessageDelayed(3, 9800L);
                }
            default:
                break;
        }
    }

    /**
     * Skips the request when show-once is on and this type's flag is already recorded. Otherwise
     * it maps the type to its alias name, reports the target with model, manufacturer and SDK
     * level (NEW_8_VESION sends no such report), and posts message 1; DEFAULT takes the default
     * branch.
     */
    private void applyAlias(AliasType type) {// 符合替换图标操作
        if (cloudConfig != null && cloudConfig.onlyShowOnce) {
            //1、如果将要替换的图标之前已经展示过了
            if (isCurAliasShowed(type)) {
                FileLog.logError("LauncherAliasManager", "applyAlias:准备开始替换图标，但是该" + type + "的图标已经展示过一次了，不能执行替换");
                return;
            }
        }

        FileLog.logError("LauncherAliasManager", "applyAlias:type---全部条件满足，准备替换图标");
        Message msg = null;
        switch (type) {
            case FESTIVAL_618: {
                SoftUseUploadController.reportStringParams(37743, false,new String[]{"com.tencent.belnonor.ui.SixOneEightAliasActivity", PlatformInfo.getModel(),
                        PlatformInfo.getManufacturer(), String.valueOf(Build.VERSION.SDK_INT)});
                msg = this.handler.obtainMessage(1, "com.tencent.belnonor.ui.SixOneEightAliasActivity");
                break;
            }
            case NEW_8_VESION: {
                msg = this.handler.obtainMessage(1, "com.tencent.belnonor.ui.New8VersionAliasActivity");
                break;
            }
            case FESTIVAL_DOUBLE_11: {
                SoftUseUploadController.reportStringParams(37743, false,new String[]{"com.tencent.belnonor.ui.Double11AliasActivity", PlatformInfo.getModel(),
                        PlatformInfo.getManufacturer(), String.valueOf(Build.VERSION.SDK_INT)});
                msg = handler.obtainMessage(1, "com.tencent.belnonor.ui.Double11AliasActivity");
                break;
            }
            case FESTIVAL_DOUBLE_12: {
                SoftUseUploadController.reportStringParams(37743, false, new String[]{"com.tencent.belnonor.ui.Double12AliasActivity", PlatformInfo.getModel(),
                        PlatformInfo.getManufacturer(), String.valueOf(Build.VERSION.SDK_INT)});
                msg = handler.obtainMessage(1, "com.tencent.belnonor.ui.Double12AliasActivity");
                break;
            }
            case FESTIVAL_NEW_YEAR: {
                SoftUseUploadController.reportStringParams(37743, false, new String[]{"com.tencent.belnonor.ui.NewYearAliasActivity", PlatformInfo.getModel(),
                        PlatformInfo.getManufacturer(), String.valueOf(Build.VERSION.SDK_INT)});
                msg = handler.obtainMessage(1, "com.tencent.belnonor.ui.NewYearAliasActivity");
                break;
            }
            case FESTIVAL_SPRING:
                SoftUseUploadController.reportStringParams(37743, false,
                        new String[]{
                                "com.tencent.belnonor.ui.SpringFestivalAliasActivity",
                                PlatformInfo.getModel(), PlatformInfo.getManufacturer(),
                                String.valueOf(Build.VERSION.SDK_INT)});
                msg = this.handler.obtainMessage(1,
                        "com.tencent.belnonor.ui.SpringFestivalAliasActivity");
                break;
            case CONTACT_BACKUP:
                SoftUseUploadController.reportStringParams(37743, false,
                        new String[]{"com.tencent.belnonor.ui.ContactBackupAliasActivity",
                                PlatformInfo.getModel(),
                                PlatformInfo.getManufacturer(),
                                String.valueOf(Build.VERSION.SDK_INT)});
                msg = this.handler.obtainMessage(1,
                        "com.tencent.belnonor.ui.ContactBackupAliasActivity");
                break;
            case WECHAT_CLEAN:
                SoftUseUploadController.reportStringParams(37743, false,
                        new String[]{
                                "com.tencent.belnonor.ui.WechatCleanAliasActivity",
                                PlatformInfo.getModel(), PlatformInfo.getManufacturer(),
                                String.valueOf(Build.VERSION.SDK_INT)});
                msg = this.handler.obtainMessage(1,
                        "com.tencent.belnonor.ui.WechatCleanAliasActivity");
                break;
            case CONTACT_CHANGED:
                SoftUseUploadController.reportStringParams(37743, false,
                        new String[]{
                                "com.tencent.belnonor.ui.ContactChangedAliasActivity",
                                PlatformInfo.getModel(), PlatformInfo.getManufacturer(),
                                String.valueOf(Build.VERSION.SDK_INT)});
                msg = this.handler.obtainMessage(1,
                        "com.tencent.belnonor.ui.ContactChangedAliasActivity");
                break;
            case VIEW_DOCUMENT:
                SoftUseUploadController.reportStringParams(37743, false,
                        new String[]{
                                "com.tencent.belnonor.ui.ViewDocumentAliasActivity",
                                PlatformInfo.getModel(), PlatformInfo.getManufacturer(),
                                String.valueOf(Build.VERSION.SDK_INT)});
                msg = this.handler.obtainMessage(1,
                        "com.tencent.belnonor.ui.ViewDocumentAliasActivity");
                break;
            default:
                SoftUseUploadController.reportStringParams(37743, false,
                        new String[]{"com.tencent.belnonor.ui.DefaultAliasActivity",
                                PlatformInfo.getModel(),
                                PlatformInfo.getManufacturer(),
                                String.valueOf(Build.VERSION.SDK_INT)});
                msg = this.handler.obtainMessage(1,
                        "com.tencent.belnonor.ui.DefaultAliasActivity");
                break;
        }

        // Non-default requests are counted on top of the per-alias report.
        if (type != AliasType.DEFAULT) {
            SoftUseUploadController.reportCount(37746, false);
        }

        // Only queues the request; the icon actually changes later on the alias thread, after the
        // 9.8 s wait of message 3 or 4.
        this.handler.sendMessage(msg);
    }

    /**
     * ENABLED becomes DEFAULT, and any other state, DISABLED included, becomes ENABLED.
     * DONT_KILL_APP keeps the process alive, and the resulting broadcast carries the flag the
     * receiver checks.
     */
    public void toggleMainComponent(Context context) {
        PackageManager pm = context.getPackageManager();
        int newEnabel = pm.getComponentEnabledSetting(
                new ComponentName(context, "com.tencent.belnonor.ui.BelnoNorAndroid")) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                : PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

        Log.i("LauncherAliasManager", "BelnoNor_Android:" + newEnabel);
        pm.setComponentEnabledSetting(
                new ComponentName(context, "com.tencent.belnonor.ui.BelnoNorAndroid"),
                newEnabel, PackageManager.DONT_KILL_APP);
    }

    /**
     * Forces ENABLED whatever the manifest declares, without killing the process.
     */
    private void enableComponent(Context context, ComponentName cName) {
        Log.i("LauncherAliasManager", "enableComponent: " + cName);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(cName,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Forces DISABLED whatever the manifest declares, again with DONT_KILL_APP so the process
     * survives.
     */
    private void disableComponent(Context context, ComponentName cName) {
        Log.i("LauncherAliasManager", "disableComponent: " + cName);
        PackageManager pm = context.getPackageManager();
        pm.setComponentEnabledSetting(cName,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * True when Build.MANUFACTURER matches any of the four names tested below; if reading it
     * throws, the empty string stays and the result is false.
     */
    private boolean isAvailableBrand() {
        String strDeviceBrand = "";
        try {
            strDeviceBrand = android.os.Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        boolean bAvailable = (isHuawei(strDeviceBrand) || isXiaomi(strDeviceBrand) || isOppo(
                strDeviceBrand) || isVivo(strDeviceBrand));

        FileLog.logError("LauncherAliasManager","isAvailableBrand 品牌条件是否符合：" + bAvailable);

        return bAvailable;
    }

    /**
     * Reads cloudConfig.brands as one code per character: 1 to 4 each test one manufacturer, and 5
     * or any other digit accepts any of the four. Codes are tried left to right and the loop stops
     * at the first match, e.g. "31" tests the third name, then the first. A missing or blank
     * string returns false.
     */
    private boolean isCloudAvailableBrand() {
        String strDeviceBrand = "";
        try {
            strDeviceBrand = android.os.Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        String sBrands = cloudConfig != null ? cloudConfig.brands : null;
        if (StringUtil.isBlank(sBrands)) {
            FileLog.logError("LauncherAliasManager","isCloudAvailableBrand 无法获取品牌，无法替换图标");
            return false;
        }

        boolean bAvailable = false;
        for (int index = 0; index < sBrands.length(); ++index) {
            // Each character is expected to be a decimal digit; Integer.parseInt throws
            // NumberFormatException on any other character.
            int nBrand = Integer.parseInt(String.valueOf(sBrands.charAt(index)));
            switch (nBrand) {
                case 1: {
                    bAvailable = isHuawei(strDeviceBrand);
                    break;
                }
                case 2: {
                    bAvailable = isXiaomi(strDeviceBrand);
                    break;
                }
                case 3: {
                    bAvailable = isOppo(strDeviceBrand);
                    break;
                }
                case 4: {
                    bAvailable = isVivo(strDeviceBrand);
                    break;
                }
                case 5: {
                    bAvailable = isAvailableBrand();
                    break;
                }
                default: {
                    bAvailable = isAvailableBrand();
                    break;
                }
            }

            if (bAvailable) {
                break;
            }
        }

        return bAvailable;
    }

    /**
     * A null or empty manufacturer gives false; the match is a whole-string, case-insensitive
     * comparison, not a prefix test.
     */
    private static boolean isOppo(String strDeviceBrand) {
        return (!TextUtils.isEmpty(strDeviceBrand))
                && (strDeviceBrand.equalsIgnoreCase("oppo"));
    }

    private static boolean isVivo(String strDeviceBrand) {
        return (!TextUtils.isEmpty(strDeviceBrand))
                && (strDeviceBrand.equalsIgnoreCase("vivo"));
    }

    private static boolean isHuawei(String strDeviceBrand) {
        return (!TextUtils.isEmpty(strDeviceBrand))
                && (strDeviceBrand.equalsIgnoreCase("huawei"));
    }

    private static boolean isXiaomi(String strDeviceBrand) {
        return (!TextUtils.isEmpty(strDeviceBrand))
                && (strDeviceBrand.equalsIgnoreCase("xiaomi"));
    }

    /**
     * Has an empty body, so calling it changes nothing.
     */
    public void clearState() {

    }

    /**
     * 获取当前正在使用的alias
     */
    public static String getCurrentAliasName() {
        // Probes aliases in a fixed order and returns the first whose state is anything but
        // DISABLED, with the manifest DEFAULT state counting as active. The default alias is
        // probed first, so it wins whenever it is not disabled, and it is also returned when every
        // alias is disabled.
        PackageManager manager = AppContext.context.getPackageManager();
        if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.DefaultAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return "com.tencent.belnonor.ui.DefaultAliasActivity";
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.Double11AliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return "com.tencent.belnonor.ui.Double11AliasActivity";
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.Double12AliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return "com.tencent.belnonor.ui.Double12AliasActivity";
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.NewYearAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return "com.tencent.belnonor.ui.NewYearAliasActivity";
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.WechatCleanAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return "com.tencent.belnonor.ui.WechatCleanAliasActivity";
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.ContactChangedAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return "com.tencent.belnonor.ui.ContactChangedAliasActivity";
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.ViewDocumentAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return "com.tencent.belnonor.ui.ViewDocumentAliasActivity";
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.ContactBackupAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return "com.tencent.belnonor.ui.ContactBackupAliasActivity";
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.SpringFestivalAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return "com.tencent.belnonor.ui.SpringFestivalAliasActivity";
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.SixOneEightAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return "com.tencent.belnonor.ui.SixOneEightAliasActivity";
        }  else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.New8VersionAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return "com.tencent.belnonor.ui.New8VersionAliasActivity";
        }  else {
            return "com.tencent.belnonor.ui.DefaultAliasActivity";
        }

    }

    /**
     * 记录当前图标的展示状态位，仅仅是在展示该图标才进行记录
     * 还需要注意的是，只有符合“设置了仅仅展示一次情况下的”，才需要进行该状态的记录
     */
    public void recordCurShowAlias() {
        //1、是否设置了仅展示一次
        if (!(cloudConfig != null && cloudConfig.onlyShowOnce)) {//如果没有覆盖此规则，不进行记录“仅展示一次状态”
            // With show-once off the stored list is emptied, so turning the rule back on starts
            // from an empty record.
            FileLog.logError("LauncherAliasManager", "recordCurShowAlias：" +
                    "未设置了仅展示一次，清空已展示的图标记录");
            //清空记录
            SharedPrefsSettings.getInstance().putStringList("RECORD_SHOWED_ALIAS", new ArrayList<String>());
            return;
        }

        //2、记录当前展示的图标
        ArrayList<String> alisesRecord = SharedPrefsSettings.getInstance().getStringList("RECORD_SHOWED_ALIAS");
        // Reads the live icon; the record keeps flags as strings, e.g. CONTACT_BACKUP is stored as
        // "5".
        int nCurAlias = getCurrentAliasType().toInt();

        FileLog.logError("LauncherAliasManager", "recordCurShowAlias：" +
                "设置了仅展示一次，当前展示的图标：" + nCurAlias + ",已记录下来");

        // The default icon is never recorded, so isCurAliasShowed never blocks a request to go
        // back to it.
        if (nCurAlias == AliasType.DEFAULT.toInt()) {//默认图标不记录
            return;
        }

        // A flag already present is not added again, so each flag appears at most once in the
        // stored list.
        if (!alisesRecord.contains(String.valueOf(nCurAlias))) {
            alisesRecord.add(String.valueOf(nCurAlias));//字符串数组只能添加字符串
        }
        //保存记录
        SharedPrefsSettings.getInstance().putStringList("RECORD_SHOWED_ALIAS", alisesRecord);
    }

    /**
     * True when the given type's flag, as a string, is in the list written by recordCurShowAlias;
     * applyAlias and both show-once steps rely on this.
     */
    private boolean isCurAliasShowed(AliasType alias) {//外部传过来的图标，是将要展示的图标
        //从缓存里读出原来保存的已展示过的图标
        ArrayList<String> alisesRecord = SharedPrefsSettings.getInstance().getStringList("RECORD_SHOWED_ALIAS");

        if (alisesRecord.contains(String.valueOf(alias.toInt()))) {
            FileLog.logError("LauncherAliasManager", "isCurAliasShowed：" +
                    "当前的图标展示过了");
            return true;
        }
        FileLog.logError("LauncherAliasManager", "isCurAliasShowed：" +
                "当前的图标展示没展示过");
        return false;
    }

    /**
     * Same probe order and rules as getCurrentAliasName, but returns the type; DEFAULT comes back
     * when the default alias is not disabled or when every alias is disabled.
     */
    public AliasType getCurrentAliasType() {
        PackageManager manager = AppContext.context.getPackageManager();
        if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.DefaultAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return AliasType.DEFAULT;
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.Double11AliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return AliasType.FESTIVAL_DOUBLE_11;
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.Double12AliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return AliasType.FESTIVAL_DOUBLE_12;
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.NewYearAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return AliasType.FESTIVAL_NEW_YEAR;
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.WechatCleanAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return AliasType.WECHAT_CLEAN;
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.ContactChangedAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return AliasType.CONTACT_CHANGED;
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.ViewDocumentAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return AliasType.VIEW_DOCUMENT;
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.ContactBackupAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return AliasType.CONTACT_BACKUP;
        } else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.SpringFestivalAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return AliasType.FESTIVAL_SPRING;
        }  else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.SixOneEightAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return AliasType.FESTIVAL_618;
        }  else if (manager.getComponentEnabledSetting(new ComponentName(AppContext.context,
                "com.tencent.belnonor.ui.New8VersionAliasActivity")) != PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
            return AliasType.NEW_8_VESION;
        } else {
            return AliasType.DEFAULT;
        }

    }
}
