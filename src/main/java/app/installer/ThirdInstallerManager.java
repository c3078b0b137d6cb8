/*
 * Hands a downloaded APK to a chain of installer apps, tried in a configured order, and moves on
 * to the next one when an installer fails, does not answer in time, or is judged unusable. The
 * public entry points only post messages to one background HandlerThread, so install attempts
 * (what 3), success replies (2), failure replies (4) and timeout checks (1) are all handled there
 * one at a time. Each attempt is stored in pendingItems under its APK path, and the installer
 * package named in a reply is compared with the stored one to tell current replies from late ones.
 * When the chain runs out, installDefault hands the file to the installer registered under
 * "com.tencent.belnonor".
 */
package app.installer;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.report2.SoftInstallReportHelper;
import permission.StoragePermissionChecker;
import permission.VivoPermissionQuery;
import thirdparty.ThirdPartyConfig;

/**
 *   第三方安装管理类（单例）
 */
public class ThirdInstallerManager {

    private static final String TAG = "d";
    private Handler handler;
    /**
     * Milliseconds an attempt may go unanswered before the next installer is tried, and also the
     * delay between timeout checks. It is replaced by config.checkInterval only when the config is
     * enabled.
     */
    private long timeout = 2000;
    /**
     * Maps an installer package name to its handler. It is filled once in registerInstallers; a
     * package in packageOrder with no entry here sends its turn to installDefault.
     */
    private HashMap<String, InstallerBase> installers = new HashMap<>();
    /**
     * Installer package names in the order they are tried. The index in InstallMessage and
     * MireVel points into this list. It is built only in the constructor, so config changes
     * after the first getInstance are not picked up.
     */
    private List<String> packageOrder = new ArrayList<>();
    /**
     * Attempts waiting for a reply, keyed by APK path, so a new attempt for the same path replaces
     * the earlier record. It is accessed under lock.
     */
    private HashMap<String, MireVel> pendingItems = new HashMap<>();
    /**
     * Holds APK paths, not package names, whose install the YybInstaller package confirmed as
     * launched. A later failure reply for such a path with no pending record triggers
     * installDefault. onPackageInstalled removes the path again.
     */
    private Set<String> successPackages = new HashSet<>();

    private volatile static ThirdInstallerManager instance;
    /**
     * Guards pendingItems and successPackages only; getInstance synchronizes on the class instead.
     */
    private static Object lock = new Object();

    private ThirdInstallerManager() {
        // Installers and order are set up before the thread starts, so the handler never sees them
        // empty.
        this.registerInstallers();
        this.initPackageOrder();

        MessageThread thread = new MessageThread("ThirdInstallerManager");
        thread.start();

        // getLooper blocks until the started thread has prepared its looper, so start must run
        // first. The thread also serves as the Handler.Callback that processes every message.
        handler = new Handler(thread.getLooper(), thread);
    }

    /**
     *   注册安装器
     */
    private void registerInstallers() {
        // Keys must match the names used in packageOrder. The "com.tencent.belnonor" entry must
        // stay registered, because installDefault calls it without a null check.
        installers.put("com.tencent.android.qqdownloader", new YybInstaller());
        installers.put("com.tencent.qqpimsecure", new QqpimsecureInstaller());
        installers.put("com.tencent.belnonor", new BelnonorInstaller());
    }

    /**
     *   初始化安装顺序
     */
    private void initPackageOrder() {
        packageOrder.clear();
        // Manufacturer priority wins, then allPackages, then the "com.tencent.belnonor" package
        // alone. Null and empty lists count as absent.
        ThirdPartyConfig config = (ThirdPartyConfig) ConfigStrategyFactory.getStrategy40655().getConfigData();
        if (config.enabled) {
            String manufactor = PlatformInfo.getManufacturer();
            if (!TextUtils.isEmpty(manufactor)) {
                // Priority keys are matched in lower case, so a device reporting "Abc" looks up
                // "abc".
                manufactor = manufactor.toLowerCase();
                List<String> order = config.manufactorPriority.get(manufactor);
                if (order != null && order.size() > 0) {
                    packageOrder.addAll(order);
                }
                else if (config.allPackages != null && config.allPackages.size() > 0) {
                    packageOrder.addAll(config.allPackages);
                }
                else {
                    packageOrder.add("com.tencent.belnonor");
                }
            }
            else if (config.allPackages != null && config.allPackages.size() > 0) {
                packageOrder.addAll(config.allPackages);
            }
            else {
                packageOrder.add("com.tencent.belnonor");
            }

            // With the config disabled, the timeout stays at 2000 ms.
            timeout = config.checkInterval;
        }
        else {
            packageOrder.add("com.tencent.belnonor");
        }

        // The default package is exempt from filtering. If every other entry is removed the list
        // can still end up empty, and then an attempt at index 0 goes straight to installDefault.
        List<String> bypass = new ArrayList<>();
        bypass.add("com.tencent.belnonor");
        List<String> unavailable = this.filterUnavailable(packageOrder, bypass);
        if (unavailable.size() > 0) {
            // removeAll drops every occurrence, so a package listed twice in unavailable is
            // handled the same as once.
            packageOrder.removeAll(unavailable);
        }
    }


    /**
     * 过滤出不可用的安装器
     */
    private List<String> filterUnavailable(List<String> packages, List<String> bypass) {
        // Returns the packages judged unusable, possibly with duplicates when both checks reject
        // one; packages in bypass are never returned.
        List<String> filtered = new ArrayList<>();
        String manufacturer = PlatformInfo.getManufacturer();

        // vivo下检测是否允许了应用安装的权限
        if (!TextUtils.isEmpty(manufacturer)) {
            // Only on the manufacturer matched here and from API 25 (N_MR1): a package whose
            // install permission state is NOPERMISSION is rejected.
            if (manufacturer.toLowerCase().equals("vivo") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                for (String packageName : packages) {
                    if (!bypass.contains(packageName) && VivoPermissionQuery.queryPermissionState(AppContext.context, packageName) == VivoPermissionQuery.PermissionState2.NOPERMISSION) {
                        filtered.add(packageName);
                    }
                }
            }
        }

        // 检测安装器权限
        if (!TextUtils.isEmpty(manufacturer) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StoragePermissionChecker checker = new StoragePermissionChecker();
            List<String> folders = new ArrayList<>();
            folders.add(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "QQSecureDwonload");

            for (String packageName : packages) {
                if (!bypass.contains(packageName)) {
                    // On restricted vendors a package without storage permission is rejected. If
                    // the lookup throws, for example because the package is not installed, the
                    // exception is swallowed and the package is kept.
                    if (checker.isRestrictedVendor()) {
                        try {
                            PackageInfo info = AppContext.context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
                            if (!checker.hasStoragePermission(info)) {
                                filtered.add(packageName);
                            }
                        }
                        catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        // Elsewhere only the "com.tencent.qqpimsecure" package is checked. It is
                        // rejected when none of the folders exist; the list has a single folder.
                        if (packageName.equals("com.tencent.qqpimsecure")) {
                            boolean folderExists = false;
                            for (String folder : folders) {
                                if (new File(folder).exists()) {
                                    folderExists = true;
                                    break;
                                }
                            }
                            if (!folderExists) {
                                filtered.add(packageName);
                            }
                        }
                    }
                }
            }
        }

        return filtered;
    }

    /**
     * Runs the looper that serialises every install step. Returning false from handleMessage also
     * lets Handler.handleMessage run.
     */
    private class MessageThread extends HandlerThread implements Handler.Callback {
        MessageThread(String name) {
            super(name);
        }

        @Override
        public boolean handleMessage(Message msg) {
            // 1 = timeout check, 3 = start an attempt, 2 = success reply, 4 = failure reply.
            switch (msg.what) {
                // 到时检查
                case 1: {
                    FileLog.logInfo(TAG, "检查");
                    synchronized (lock) {
                        for (Map.Entry<String, MireVel> item : pendingItems.entrySet()) {
                            // For example, with timeout 2000, an attempt started at 10000 and
                            // checked at 12500 has waited 2500 ms, so it counts as timed out.
                            long duration = System.currentTimeMillis() - item.getValue().startTime;
                            if (duration > timeout) {

                                // Tells the installer at the record's index that it timed out and
                                // queues the next index. The record stays in pendingItems until
                                // the new attempt replaces it under the same key.
                                String currentPackage = packageOrder.get(item.getValue().index);
                                if (currentPackage != null && installers.get(currentPackage) != null) {
                                    installers.get(currentPackage).onRespTimeout(item.getValue().appName, item.getValue().packageName, item.getValue().versionCode, item.getValue().key, item.getValue().fileSize);
                                }
                                // sendInstall only posts a message, so the next attempt runs after
                                // this loop ends and pendingItems is not changed while it is being
                                // iterated.
                                sendInstall(item.getValue().key, item.getValue().index + 1, item.getValue().appName, item.getValue().packageName, item.getValue().versionCode, item.getValue().fileSize);
                            }
                        }
                    }
                    break;
                }

                // 安装
                case 3: {
                    InstallMessage installMsg = (InstallMessage) msg.obj;
                    if (installMsg != null) {
                        FileLog.logInfo(TAG, "安装：" + installMsg.key + "  当前下标：" + installMsg.index);
                        // An index past the end means every configured installer has been tried.
                        if (installMsg.index < packageOrder.size()) {
                            InstallerBase installer = installers.get(packageOrder.get(installMsg.index));
                            if (installer != null) {
                                // The request goes out before the record is stored. A SYNC result
                                // is still processed below, after the record exists.
                                InstallerBase.InstallResult result = installer.startInstall(installMsg.appName, installMsg.packageName, installMsg.versionCode, installMsg.key, installMsg.fileSize);

                                // 安装上报
                                SoftInstallReportHelper.reportInstallUpdate(installMsg.key, packageOrder.get(installMsg.index));

                                // 加入任务队列
                                MireVel record = new MireVel();
                                // Replaces any earlier record for this path, so later replies are
                                // compared against this installer and its start time.
                                record.key = installMsg.key;
                                record.index = installMsg.index;
                                record.installerPackage = packageOrder.get(installMsg.index);
                                record.startTime = System.currentTimeMillis();
                                record.appName = installMsg.appName;
                                record.packageName = installMsg.packageName;
                                record.fileSize = installMsg.fileSize;
                                record.versionCode = installMsg.versionCode;
                                FileLog.logInfo(TAG, "新增：" + record.key + " " + record.installerPackage + " " + record.index);
                                synchronized (lock) {
                                    pendingItems.put(record.key, record);
                                }

                                // 同步结果处理
                                switch (result.mode) {
                                    case SYNC: {
                                        FileLog.logInfo(TAG, "INSTALL SYNC:" + installer.getClass().getSimpleName() + ":" + result.success);
                                        if (result.success) {
                                            // A synchronous success is posted as a reply and
                                            // handled by case 2 like any other reply, which
                                            // removes the record.
                                            sendInstallSuccess(installMsg.key, packageOrder.get(installMsg.index));
                                        } else {
                                            // A synchronous failure moves straight to the next
                                            // index without waiting for the timeout.
                                            sendInstall(installMsg.key, ++installMsg.index, installMsg.appName, installMsg.packageName, installMsg.versionCode, installMsg.fileSize);
                                        }
                                        break;
                                    }
                                    // ASYNC: the outcome comes later through sendInstallSuccess or
                                    // sendInstallFailure, or the timeout check moves on.
                                    case ASYNC: {
                                        FileLog.logInfo(this.toString(), "ASYNC");
                                        break;
                                    }
                                }
                            } else {
                                // A package in the order with no registered installer ends the
                                // chain.
                                installDefault(installMsg.key);
                            }
                        } else {
                            installDefault(installMsg.key);
                        }
                    }

                    break;
                }

                // 安装成功
                case 2: {
                    InstallMessage installMsg = (InstallMessage) msg.obj;
                    if (installMsg != null) {
                        String responseInstaller = installMsg.installerPackage;
                        synchronized (lock) {
                            MireVel record = pendingItems.get(installMsg.key);
                            if (record != null) {
                                FileLog.logInfo(TAG, "RECEIVE_RESP:" + record.key + " " + record.installerPackage);

                                // 回调一致
                                if (StringUtil.nullToEmpty(record.installerPackage).equals(responseInstaller)) {
                                    if (installers.get(record.installerPackage) != null) {
                                        installers.get(record.installerPackage).onInstallLaunched("", "", 0, record.key, 0);
                                    }

                                    // Only the YybInstaller package marks the path, which case 4
                                    // uses later.
                                    if (responseInstaller.equals("com.tencent.android.qqdownloader")) {
                                        successPackages.add(installMsg.key);
                                    }
                                } else {
                                    // A reply from an installer that is no longer current, for
                                    // example one that already timed out, is reported to it as
                                    // cancelled.
                                    if (installers.get(responseInstaller) != null) {
                                        installers.get(responseInstaller).onInstallCancelled("", "", 0, installMsg.key, 0);
                                    }
                                }
                                // Removing the record in both branches stops further timeout
                                // checks for this path.
                                pendingItems.remove(installMsg.key);
                            } else {
                                // No attempt is pending for this path, so the reply is late and is
                                // reported as cancelled.
                                if (installers.get(responseInstaller) != null) {
                                    installers.get(responseInstaller).onInstallCancelled("", "", 0, installMsg.key, 0);
                                }
                            }
                        }
                    }
                    break;
                }

                // 安装失败
                case 4: {
                    InstallMessage installMsg = (InstallMessage) msg.obj;
                    if (installMsg != null && installMsg.key != null) {
                        FileLog.logInfo(TAG, "RECEIVE_FAIL:" + installMsg.key);
                        String responseInstaller = installMsg.installerPackage;
                        synchronized (lock) {
                            MireVel record = pendingItems.get(installMsg.key);
                            if (record != null) {
                                FileLog.logInfo(TAG, "RECEIVE_FAIL:" + record.key + " " + record.installerPackage);
                                // 回调一致
                                if (StringUtil.nullToEmpty(record.installerPackage).equals(responseInstaller)) {
                                    if (installers.get(record.installerPackage) != null) {
                                        installers.get(record.installerPackage).onInstallFailed(record.appName, record.packageName, record.versionCode, record.key, record.fileSize, installMsg.errorMessage, installMsg.errorCode);
                                        sendInstall(record.key, record.index + 1, record.appName, record.packageName, record.versionCode, record.fileSize);
                                    }

                                }
                                // 回调不一致（超时期间）
                                else {
                                    if (installers.get(responseInstaller) != null) {
                                        installers.get(responseInstaller).onInstallSuccess(record.appName, record.packageName, record.versionCode, record.key, record.fileSize, installMsg.errorMessage, installMsg.errorCode);
                                    }
                                }
                            } else {
                                // The failure arrived with no pending record; the replier's
                                // onInstallSuccess callback is invoked with the error details.
                                InstallerBase installer = installers.get(installMsg.installerPackage);
                                if (installer != null) {
                                    installer.onInstallSuccess("", "", 0, installMsg.key, 0, installMsg.errorMessage, installMsg.errorCode);
                                }

                                // 应用宝曾成功调起安装，失败后改走默认安装
                                if (installMsg.installerPackage.equals("com.tencent.android.qqdownloader") && successPackages.contains(installMsg.key)) {
                                    installDefault(installMsg.key);
                                }
                            }
                        }
                    }
                    break;
                }
            }

            // Every message reschedules the one timeout check, so at most one what-1 message is
            // queued. With timeout 2000, checks run every 2 s while anything is pending and stop
            // once pendingItems is empty.
            handler.removeMessages(1);
            boolean hasPending = false;
            synchronized (lock) {
                hasPending = (pendingItems.size() > 0);
            }
            if (hasPending) {
                handler.sendEmptyMessageDelayed(1, timeout);
            }
            return false;
        }
    }


    /**
     * Double-checked locking; volatile ensures other threads see a fully built instance. The first
     * call reads config, filters installers and starts the thread.
     */
    public static ThirdInstallerManager getInstance() {
        if (instance == null) {
            synchronized (ThirdInstallerManager.class) {
                if (instance == null) {
                    instance = new ThirdInstallerManager();
                }
            }
        }

        return instance;
    }


    /**
     * key is the APK file path; a missing file is ignored without any callback.
     */
    public void installApk(String key) {
        File file = new File(key);
        if (!file.exists()) {
            return;
        }

        String appName = "";
        String packageName = "";
        long fileSize = file.length();
        int versionCode = 0;
        try {
            // Package name and version come from the archive first. If parsing fails or returns
            // null, they stay empty or 0.
            PackageInfo info = AppContext.context.getPackageManager().getPackageArchiveInfo(key, PackageManager.GET_ACTIVITIES);
            if (info != null) {
                versionCode = info.versionCode;
                packageName = info.packageName;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        List<DownloadItem> allTasks = DownloadCenter.getInstance().getVisibleTasks();
        if (allTasks != null && allTasks.size() > 0) {
            for (DownloadItem item : allTasks) {
                // Matches the visible download task whose versionName equals the path, and takes
                // the app name from it.
                if (item.versionName != null && item.versionName.equals(key)) {
                    appName = item.appName;
                    // Archive values win; the task only fills a version code of 0 or an empty
                    // package name.
                    versionCode = (versionCode == 0 ? item.versionCode : versionCode);
                    packageName = (TextUtils.isEmpty(packageName) ? item.packageName : packageName);
                    break;
                }
            }
        }
        // Every install starts at the first installer in packageOrder.
        sendInstall(key, 0, appName, packageName, versionCode, fileSize);
    }

    /**
     * Posts a what-3 message, so callers on any thread never run installer code directly.
     */
    private void sendInstall(String key, int index, String appName, String packageName, int versionCode, long fileSize) {
        InstallMessage installMsg = new InstallMessage();
        installMsg.key = key;
        installMsg.index = index;

        installMsg.fileSize = fileSize;
        installMsg.appName = appName;
        installMsg.packageName = packageName;
        installMsg.versionCode = versionCode;
        Message msg = new Message();
        msg.what = 3;
        msg.obj = installMsg;
        handler.sendMessage(msg);
    }

    /**
     * Used by installers to report a launched install. installerPackage must name the replying
     * installer for case 2 to match it against the pending record.
     */
    public void sendInstallSuccess(String key, String installerPackage) {
        InstallMessage installMsg = new InstallMessage();
        installMsg.key = key;
        installMsg.installerPackage = installerPackage;
        Message msg = new Message();
        msg.what = 2;
        msg.obj = installMsg;
        this.handler.sendMessage(msg);
    }

    /**
     * Used by installers to report a failure. installerPackage decides whether case 4 treats it as
     * current, late or orphaned.
     */
    public void sendInstallFailure(String key, String errorMessage, String installerPackage, int errorCode, String packageName, int versionCode) {
        InstallMessage installMsg = new InstallMessage();
        installMsg.key = key;
        installMsg.errorMessage = errorMessage;
        installMsg.installerPackage = installerPackage;
        installMsg.errorCode = errorCode;
        installMsg.packageName = packageName;
        installMsg.versionCode = versionCode;
        Message msg = new Message();
        msg.what = 4;
        msg.obj = installMsg;
        this.handler.sendMessage(msg);
    }

    /**
     * 默认安装
     */
    private void installDefault(String key) {
        FileLog.logInfo(TAG, "默认安装：" + key);
        // The result is ignored; the default installer is not timed or retried.
        this.installers.get("com.tencent.belnonor").startInstall("", "", 0, key, 0);

        // 安装上报
        SoftInstallReportHelper.reportInstallUpdate(key, "com.tencent.belnonor");

        // 加入任务队列
        MireVel record = new MireVel();
        record.key = key;
        // index keeps its default of 0 and the app details stay empty.
        record.installerPackage = "com.tencent.belnonor";
        record.startTime = System.currentTimeMillis();
        FileLog.logInfo(TAG, "新增：" + record.key + " " + record.installerPackage + " " + record.index);
        synchronized (lock) {
            this.pendingItems.put(record.key, record);
        }
        // Posting an immediate success lets case 2 match and remove this record, so the default
        // attempt counts as launched at once.
        sendInstallSuccess(key, "com.tencent.belnonor");
    }

    /**
     *   安装成功
     */
    public void onPackageInstalled(String packageName, String key) {
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com.tencent.belnonor";
        }
        // 第三方应用安装成功，下次就不默认安装了
        synchronized (lock) {
            // Clears the path so a later orphaned failure reply from the YybInstaller package no
            // longer triggers installDefault.
            successPackages.remove(StringUtil.nullToEmpty(key));
        }

        if (installers.get(packageName) != null) {
            installers.get(packageName).onInstallComplete("", "", 0, key, 0);
        }
    }

    /**
     * One pending attempt: the installer tried, its position in packageOrder, its start time, and
     * the app details passed on to timeout and failure callbacks.
     */
    public class MireVel {
        public int index;
        public String installerPackage;
        public String key;
        public long fileSize;
        public String appName;
        public String packageName;
        public long startTime;
        public int versionCode;
    }

    /**
     * Payload for message kinds 2, 3 and 4. Fields a kind does not set keep their defaults, for
     * example errorCode 0 and installerPackage null on install requests.
     */
    public class InstallMessage {
        public String key;
        public int index;
        public String installerPackage;
        public String errorMessage;
        public int errorCode = 0;
        public String packageName;
        public int versionCode;
        public long fileSize;
        public String appName;
    }
}
