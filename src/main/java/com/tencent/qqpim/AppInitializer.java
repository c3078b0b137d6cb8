/*
 * Brings up the application's process-wide state in a fixed order: static context holders first,
 * then the service hub, storage and report plumbing, then listeners and one-shot startup work.
 * initApplication is the entry point. Every step it guards with isBelnoNorMainProcess runs only in
 * the process whose name equals the package name; the rest run in every process that calls it.
 * Work that depends on privacy consent sits in initPrivacyModules, which initApplication calls
 * only when consent is recorded and which the static privacyInitialized flag limits to one run per
 * process. Most helpers register callbacks on singletons, and these later route login, backup,
 * permission and web-page requests back into this class, while many steps end in counts posted by
 * numeric id through SoftUseUploadController.
 */
package com.tencent.qqpim;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tencent.beacon.event.open.BeaconConfig;
import com.tencent.beacon.event.open.BeaconReport;
import com.tencent.ep.storage.api.ExtendableDB;
import com.tencent.ep.storage.api.ExtendableEncryptDB;
import com.tencent.ep.storage.api.StorageConfig;
import com.tencent.ep.storage.api.StorageInitializer;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.feedback.eup.CrashStrategyBean;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ListFilesCallback;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;
import com.tencent.belnonor.apps.birthdayremind.BirthdayDisplayActivity;
import com.tencent.qqpim.apps.pelberen.logic.PelbeRenRedDotHandler;
import com.tencent.belnonor.apps.foreground.ForgroundService;
import com.tencent.belnonor.apps.goldscore.GoldScoreManager;
import com.tencent.belnonor.apps.login.ui.NewUserAndLoginFragment;
import com.tencent.belnonor.apps.newsv2.ui.NewsFragment;
import com.tencent.qqpim.apps.nummark.NewMarkHelper;
import com.tencent.belnonor.apps.permissionguidance.logic.ContactPermissionHelper;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;
import com.tencent.belnonor.apps.obterel.install.DownloadNotInstallReporter;
import com.tencent.belnonor.apps.obterel.protocol.ObteRelReportProtocol;
import com.tencent.belnonor.apps.softlock.logic.SoftwareLockLogic;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.qqpim.apps.syncaccount.SyncAccountHelper;
import com.tencent.belnonor.apps.timemachine.TimemachineRecycleFragment;
import com.tencent.belnonor.business.service.obj.BSDKObteRelUsageInfoEntity;
import com.tencent.qqpim.common.configfile.parse.splash.SplashJumpRegistrar;
import com.tencent.belnonor.common.push.PushConditionHelper;
import push.core2.PushManager;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.CheckableItem;
import com.tencent.belnonor.FileMgr;
import com.tencent.belnonor.file.Caller;
import com.tencent.belnonor.file.LocalUniqueIdMap;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionItem;
import com.tencent.belnonor.file.data.conversioncontroller.ConversionManager;
import com.tencent.qqpim.file.ui.fileconversion.VipStatusChecker;
import com.tencent.belnonor.file.ui.search.init.ScanSettings;
import com.tencent.belnonor.file.ui.share.ShareManager;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.belnonor.flutter.FlutterModule;
import com.tencent.belnonor.flutter.router.PageRouter;
import com.tencent.belnonor.flutter.service.account.AccountChangedUtils;
import com.tencent.belnonor.flutter.service.filemanage.FileEventSendUtils;
import com.tencent.belnonor.jumpcontroller.JumpFuncModel;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.permission.taiji.PermissionAdapter;
import com.tencent.belnonor.permission.taiji.PermissionGuider;
import com.tencent.belnonor.permission.taiji.PermissionUploadInfo;
import com.tencent.belnonor.permission.utils.AutoStartupAfterBootUtil;
import com.tencent.belnonor.sdk.accesslayer.SdkInitFactory;
import com.tencent.belnonor.sdk.accesslayer.interfaces.IGetRecordNumObserver;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseInfoRecorder;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.DownloadInfoDao;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.ErrorCollector;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftUseCollector;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.SoftUseInfoConfig;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UsageStatsReporter;
import com.tencent.belnonor.sdk.utils.PhoneUtil;
import com.tencent.belnonor.service.background.BackgroundServiceClient;
import com.tencent.belnonor.service.background.RecommendAppManager;
import com.tencent.belnonor.ui.ContactArrangementActivity;
import com.tencent.belnonor.ui.BelnoNorAndroid;
import com.tencent.qqpim.ui.home.DataManagementFragment;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.pinyin.PinYinMatch;
import com.tencent.tccsync.TccTeaEncryptDecrypt;
import com.tencent.wscl.wsframework.services.sys.backgroundservice.MessageListener;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.ProcessUtils;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.TraceLog;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeoutException;

import account.AccountInfo2;
import account.LoginStateNotifier;
import app.AppContext;
import app.autorun.AutoRunHelper;
import app.view2.BannerView2;
import bgmodule.BackgroundModule;
import download2.BigFileDownloadManager;
import app.store.BirthdayDao;
import app.birthday.reminder.BirthdayReminder;
import app.util.BuildInfoReader;
import app.upload.FileUploadCenter;
import app.upload.UploadEventController;
import app.cloud.model.ItemDetail;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.configfile.parse.ConfigParserManager;
import app.contacts2.ContactCache;
import contact.monitor.ContactMonitorHelper;
import file.conversion.ConversionLauncher;
import app.coupon2.CouponChecker;
import diagnostics.AnrMonitorController;
import diagnostics.AnrWatcher;
import diagnostics.CrashReportHelper;
import diagnostics.ProcessInfoUtil;
import dao.DaoContextHolder;
import com.tencent.qqpim.sdk.context.ContextHolder;
import delayed.DelayedInitManager;
import app.entry.EntrySource;
import app.process.ProcessInfo2;
import executor.BackgroundExecutor;
import app.report2.LogFacade;
import app.report2.ReportDispatcher;
import app.report2.ReportDispatcher2;
import app.report2.SoftUseUploadController;
import app.report2.SyncDelegate;
import feature.flags.FeatureFlags;
import file.FileEventHub;
import file.VipCheckManager;
import download.FileDownloadCenter;
import model.BooleanHolder;
import fileevent.CloudRefreshEvent;
import model.KeyValueListener;
import model.ScanFinishedEvent;
import app.filesearch.BackupManager;
import filecheck.FileArrangeCheckTask;
import filetask.FileTaskScheduler;
import filecheck.NewFileBackupTask;
import activity.ForegroundTimeTracker;
import app.nordebex.ClickListener;
import app.nordebex.NordeBex;
import app.nordebex.PageListener;
import belvinix.GoldManager;
import handlerreg.HandlerRegistry;
import inithandler.InitHandler;
import initobserver.InitObserver;
import app.launcher3.LauncherAliasManager;
import login.LoginConfig;
import login.LoginHelper;
import callback.ActivityCallback;
import login.LoginStep;
import app.fendevio.FendeVioCallbackTask;
import app.fendevio.SalesInitializer;
import app.util4.LastValueStore;
import app.util4.MainThread2;
import app.service.ServiceRegistry;
import app.event.ActivityListener;
import app.monitor3.ProcessNameUtil;
import app.monitor3.UploadMonitor;
import rpc.RequestSender;
import network.NetworkChecker;
import app.notification.NotificationController;
import app.alarm2.NotificationColorHelper;
import identity.OaidProvider;
import app.pelnevio.PelneVioUtil;
import app.elmezo.ReportManager;
import app.norderel.PageStats;
import app.patch2.PatchHelper;
import app.share.PermissionGuide2;
import app.plugin.PluginLifecycle;
import preload.Preloader;
import prefs.SettingsStore;
import prefs.SharedPrefsSettings;
import proxy.ProxyManager;
import app.answerassistant.PushRegistrar;
import callback.ReportCallback;
import clean.RubbishCleaner;
import logincallback.SalesInitCallback;
import sales.alliance.SalesReporter;
import app.scan.ScanConfig;
import app.scan.ScanDir;
import core.ReportOptions;
import core.ServiceHub;
import settings2.SettingFileManager;
import app.config3.EnvironmentSetup;
import shark.push.SharkRequestSender;
import shark.push.StringListForwarder;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import simcontact.SimContactChecker;
import app.monitor2.MonitorManager;
import app.usage.holder.UsageCountSource;
import softupdate.check.SoftUpdateInstallCheck;
import app.usage.api.UsageCounter;
import app.startup3.StartupManager;
import filter.StatsCallback;
import app.bridge.TaskScheduler;
import usagereport.OnceStatReporter;
import usagereport.UsageReporter;
import app.ui.util.BootTimeMonitor;
import com.tencent.belnonor.apps.health.NotificationSettingsHelper;
import app.ui.util.StartupTasks;
import app.ui.util.TimeScheduler;
import device.turingid.TuringIdHelper;
import norriren.NorriRenAccessor;
import app.version.VersionTracker;
import app.tinker.manager.VersionHelper;
import storage.StorageInfo;
import storage.StorageManager2;
import storage.TipType;
import app.launch.ActivityLauncher;

import pelmelix.common.module.pgsdk.PermissionGuide;
import pelmelix.common.module.pgsdk.UpdateListener;

public final class AppInitializer {

    /**
     * Set under the class lock by the first call to initPrivacyModules and never cleared, so any
     * later call in the same process returns before doing any work.
     */
    private static boolean privacyInitialized;

    /**
     * Holds only static members; the private constructor keeps it from being instantiated.
     */
    private AppInitializer() {
    }

    /**
     * Runs the whole startup sequence for one process, and a null baseContext returns before any
     * state is touched. ppid is the current process name: it is compared with the package name to
     * decide the main-process steps, and with one fixed name to skip the foreground time tracker.
     * Later steps read AppContext.context and ProcessInfo2's context, so the assignments near the
     * top must stay ahead of them. ServiceHub likewise must be initialised before any
     * registerService or getService call.
     */
    public static void initApplication(@Nullable android.app.Application baseContext, @NonNull String ppid) {
        if (baseContext == null)
            return;
        // ProcessInfo2 is given the context before anything else, because startStatReport,
        // TccTeaEncryptDecrypt, ServiceHub and many callbacks below fetch it back through
        // ProcessInfo2.getAppContext().
        ProcessInfo2.setContext(baseContext);
        // Only a process whose name equals the package name exactly is the main process. Any other
        // name takes the reduced path, in which every step guarded by isBelnoNorMainProcess is
        // skipped.
        boolean isBelnoNorMainProcess = ppid.equals(baseContext.getPackageName());
        Log.i("AppInitializer", "init isBelnoNorMainProcess=" + isBelnoNorMainProcess);


        // Every process except the one with this exact name registers the foreground time tracker.
        // This runs before AppContext.context is assigned, so whatever startStatReport needs at
        // registration time must come from ProcessInfo2, which was set just above.
        if (!ppid.equals("om.tencent.qqpim.downloadservice")) {
            startStatReport(baseContext);
        }

        if (isBelnoNorMainProcess) {
            // Starts the boot timing in the main process; every later recordTimestamp call in this
            // class uses the same key, start_app_monitor.
            BootTimeMonitor.startMonitor("start_app_monitor", true);
        }
        // AppContext.context, DaoContextHolder and ContextHolder all get the application context
        // here, and AppContext.enabled is set true at the same point. Helpers and callbacks below
        // read AppContext.context directly, so these assignments must come before them.
        AppContext.context = baseContext.getApplicationContext();
        AppContext.enabled = true;
        DaoContextHolder.appContext = AppContext.context;
        ContextHolder.setContext(AppContext.context);
        // ProxyManager is set up with this process's pid; initPrivacyModules later hands
        // ProxyManager.getContext() to Glide.
        ProxyManager.init(AppContext.context, android.os.Process.myPid());

        TccTeaEncryptDecrypt.init(ProcessInfo2.getAppContext());

        DeviceInfoFacade.recordVersion();

        if (isBelnoNorMainProcess) {
            // EnvironmentSetup runs only in the main process, right after timing starts.
            EnvironmentSetup.init();
            BootTimeMonitor.recordTimestamp("start_app_monitor");
        }

        // initCloudConfig passes build number, synced text, channel and version name to
        // SharkNetworkManager, and resets its GUID after an upgrade. This comes before the
        // getGuidAsync call below, which uses the same manager.
        initCloudConfig();
        // Login configuration is set in every process, before any login flow can start from the
        // callbacks registered later.
        initLoginCallbacks();
        BuildInfoReader buildInfoReader = new BuildInfoReader();
        Log.i("AppInitializer", "begin EpFramework.init");
        // Logging in the report options follows ConfigFacade.isReleaseEnv(). The name and channel
        // come from BuildInfoReader, priority is fixed at 3 and crash reporting is switched on.
        ReportOptions reportOptions = new ReportOptions.Builder()
                .setName(buildInfoReader.getName())
                .setChannel(buildInfoReader.getChannel())
                .setPriority(3)
                .setLogEnabled(ConfigFacade.isReleaseEnv())
                .setCrashReport(true)
                .build();
        // ServiceHub must be initialised before the registerService calls. The event reporter
        // (StatsCallback) is fetched only after all registrations, so the lookup sees every
        // binding made here and in ServiceRegistry.
        ServiceHub.init((Application) ProcessInfo2.getAppContext(), reportOptions);
        ServiceHub.registerService(RequestSender.class, SharkRequestSender.class);
        ServiceHub.registerService(ReportCallback.class, StringListForwarder.class);
        ServiceHub.registerService(adservice.AutoDetectViewModel.class, adservice.AutoDetectViewModelImpl.class);
        ServiceHub.registerService(vip.VipRefundService.class, vip.VipRefundServiceImpl.class);
        app.bridge.ServiceRegistry.registerServices();
        // Both this call and ServiceHub.init cast ProcessInfo2's context to Application; if that
        // context were any other kind, the cast would throw ClassCastException and startup would
        // stop here.
        ServiceHub.getService(StatsCallback.class).init((Application) ProcessInfo2.getAppContext());

        // The storage config returns null for the database name, the directory and both database
        // maps, and a fixed string for the encryption key; these five values are all
        // StorageInitializer receives from here.
        new StorageInitializer().init(new StorageConfig() {
                    @Override
                    public String getDbName() {
                        return null;
                    }

                    @Override
                    public String getDbDir() {
                        return null;
                    }

                    @Override
                    public HashMap<String, ExtendableDB> getExtendableDbs() {
                        return null;
                    }


                    @Override
                    public HashMap<String, ExtendableEncryptDB> getEncryptDbs() {
                        return null;
                    }

                    @Override
                    public String getEncryptKey() {
                        return "YOUR_DB_ENCRYPT_KEY";
                    }
                }

        );

        // init4 is called on the background service client before this class adds its message
        // listener to the same instance further down.
        BackgroundServiceClient.getInstance().init4();
        // A single SoftUseInfoRecorder, built from the synced text, is installed both as
        // SoftUseUploadController's uploader and as SoftUseUploadManager's delegate, so both
        // report routes share one object. Every direct report call in initApplication comes after
        // this point.
        SoftUseInfoRecorder softUseUploader = new SoftUseInfoRecorder(ConfigFacade.getSyncedText());
        SoftUseUploadController.setUploader(softUseUploader);
        SoftUseUploadManager.setDelegate(softUseUploader);

        if (isBelnoNorMainProcess) {
            // The init handler and the observer join HandlerRegistry only in the main process.
            HandlerRegistry.getInstance().register(InitHandler.getInstance());
            HandlerRegistry.getInstance().register(InitObserver.getInstance());
        }

        if (isBelnoNorMainProcess) {
            BootTimeMonitor.recordTimestamp("start_app_monitor");
            // The report dispatcher, sync delegate and log facade get their listeners only in the
            // main process; other processes leave them as they were.
            ReportDispatcher.setListener(SoftUseCollector.getInstance());
            SyncDelegate.setListener(new UsageStatsReporter());
            ReportDispatcher2.setDelegate(SoftUseInfoConfig.getInstance());
            LogFacade.setLogger(ErrorCollector.getInstance());
        }

        // Both QbSdk flags are set to true in a fresh map and handed to QbSdk in every process,
        // ahead of any web view opened by the callbacks below.
        HashMap<String, Object> tbsSettings = new HashMap<>();
        tbsSettings.put("use_speedy_classloader", true);
        tbsSettings.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(tbsSettings);
        // Font scale is applied to the application resources only when
        // PhoneUtil.hasSystemProperty() is true.
        if (PhoneUtil.hasSystemProperty()) {
            PhoneUtil.applyFontScale(AppContext.context.getResources());
        }

        // The callback receives the GUID as s once SharkNetworkManager has it. Consent is checked
        // again when the callback runs, not when it is registered, so TuringIdHelper starts only
        // if consent exists at that moment. The OaidProvider flag and the GUID reset happen either
        // way.
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String s) {
                String channel = DeviceInfoFacade.getChannel();
                String deviceId = DeviceInfoFacade.getVersionName(
                        AppContext.context);
                String appVersion = ConfigFacade.getSyncedText();
                // patchVersion stays 0 when getPatchedVersion() does not parse as a decimal int.
                // For example, "12" gives 12, while "12a" or null makes parseInt throw, and the
                // exception is only logged.
                int patchVersion = 0;


                try {
                    patchVersion = Integer.parseInt(VersionHelper.getPatchedVersion());
                } catch (Exception e) {
                    FileLog.logError("AppInitializer", e.toString());
                }

                if (PrivacyDialogActivity.hasAllowed()) {
                    TuringIdHelper.initTuringSdk(ProcessInfo2.getAppContext(), channel, deviceId, appVersion, patchVersion, s);
                }
                OaidProvider.setInitialized(true);
                SharkNetworkManager.getInstance().resetGuid();

            }
        });

        // Consent-dependent modules start here only if consent is already recorded; otherwise
        // nothing in initApplication starts them.
        if (PrivacyDialogActivity.hasAllowed()) {
            initPrivacyModules(baseContext, isBelnoNorMainProcess);
        }

        if (isBelnoNorMainProcess) {
            BootTimeMonitor.recordTimestamp("start_app_monitor");
        }
        if (isBelnoNorMainProcess) {
            BootTimeMonitor.recordTimestamp("start_app_monitor");
            // The main process queues the delayed manager two seconds out, registers push and
            // cancels the data-check schedules, with timestamps recorded in between.
            initDelayedQm();
            PushRegistrar.registerPush();



            BootTimeMonitor.recordTimestamp("start_app_monitor");

            startDataCheckService();

            BootTimeMonitor.recordTimestamp("start_app_monitor");


        }
        // Listens for message type 260 on the background service client and calls stopService2
        // when one arrives. The handler also checks msg.what itself, so a message of any other
        // type that reaches it does nothing.
        BackgroundServiceClient.getInstance().addListenerForType(new MessageListener() {

            @Override
            public void onMessage(Message msg) {
                if (msg.what == 260) {
                    BackgroundServiceClient.getInstance().stopService2();
                }
            }
        }, 260);
        // JumpFuncModel and Preloader are initialised in every process.
        JumpFuncModel.init(AppContext.context);

        if (isBelnoNorMainProcess) {
            BootTimeMonitor.recordTimestamp("start_app_monitor");
        }
        Preloader.init(ProcessInfo2.getAppContext());


        if (isBelnoNorMainProcess) {
            BootTimeMonitor.recordTimestamp("start_app_monitor");
            // The update-install check runs asynchronously and only in the main process.
            SoftUpdateInstallCheck.checkSoftUpdateAsync();
        }

        // checkVersionCleanup returns whether this is the first run and also marks the first run
        // as done. Only the first call that finds the flag unset gets true, so the result is kept
        // in isFirstRun and passed to reportAutoStartup instead of being read again.
        boolean isFirstRun = checkVersionCleanup();

        if (isBelnoNorMainProcess) {
            recordLastStartTime();
            BootTimeMonitor.recordTimestamp("start_app_monitor");
        }
        // The sync account is added in every process. The contact monitor service starts only when
        // ContactPermissionHelper reports the contact permission as checked.
        SyncAccountHelper.addSyncAccount(AppContext.context);
        if (ContactPermissionHelper.isContactPermissionChecked()) {
            ContactMonitorHelper.startContactMonitorService();
        }

        if (isBelnoNorMainProcess) {
            BootTimeMonitor.recordTimestamp("start_app_monitor");
        }

        // reportStartupStatus posts lock, notification, permission and backup counts in every
        // process, and part of its work continues on the background executor.
        reportStartupStatus();

        if (isBelnoNorMainProcess) {
            BootTimeMonitor.recordTimestamp("start_app_monitor");
            // The main process starts the foreground service and queues notification colour
            // detection. When contact permission is checked, it also sends background commands
            // 4124 and 4130.
            startForegroundService();
            scheduleWoTask();
            BootTimeMonitor.recordTimestamp("start_app_monitor");
            if (ContactPermissionHelper.isContactPermissionChecked()) {
                BgCmdAccessor.sendCommandWithParam(4124, null);
                BgCmdAccessor.sendCommandWithParam(4130, null);
            }
            PelbeRenRedDotHandler.setRedDotFromLocalRecord(AppContext.context);

            BootTimeMonitor.recordTimestamp("start_app_monitor");
        }

        if (isBelnoNorMainProcess) {
            // Usage monitoring, vendor loading, the finished-but-not-installed report and the
            // device summary under 37646 are main-process only. The summary sends the alias name,
            // manufacturer, model and SDK level as strings.
            reportObteRelUsage();
            BootTimeMonitor.recordTimestamp("start_app_monitor");
            NorriRenAccessor.loadVendor(ProcessInfo2.getAppContext());
            BootTimeMonitor.recordTimestamp("start_app_monitor");
            BootTimeMonitor.recordTimestamp("start_app_monitor");
            DownloadNotInstallReporter.reportFinishedNotInstalled();
            SyncDelegate.notifyDisabled(AccountInfo2.getInstance().isLogined());
            SoftUseUploadController.reportStringParams(37646, false,
                    LauncherAliasManager.getCurrentAliasName(),
                    PlatformInfo.getManufacturer(),
                    PlatformInfo.getModel(),
                    String.valueOf(android.os.Build.VERSION.SDK_INT));
        }

        // checkVipStatus runs in every process, and each branch of its callback chain ends in one
        // of the counts 37970, 37971 or 37972.
        checkVipStatus(baseContext);
        // Page and click tracking starts in the main process and in any process for which
        // ProcessUtils.isSubProcess returns true.
        if (isBelnoNorMainProcess || ProcessUtils.isSubProcess(baseContext)) {
            startElmeZo();
        }

        if (isBelnoNorMainProcess) {
            BootTimeMonitor.recordTimestamp("start_app_monitor");
        }

        // These commands and tasks go out from every process. Task 106 is added only while
        // CLOUD_HAS_ANY_FILE is false, which includes the case where it was never written.
        BgCmdAccessor.sendCommandWithParam(4158, null);
        BgCmdAccessor.sendTask(88, null);
        BgCmdAccessor.sendTask(85, null);
        BgCmdAccessor.sendTask(89, null);
        if (!SharedPrefsSettings.getInstance().getBoolean("CLOUD_HAS_ANY_FILE", false)) {
            BgCmdAccessor.sendTask(106, null);
        }

        if (isBelnoNorMainProcess) {
            // Pending big-file installs and the download centre's network state are refreshed only
            // in the main process.
            BigFileDownloadManager.getInstance().installPendingDownloads();
            DownloadCenter.getInstance().refreshNetworkState();
        }

        // Auto-start counts run on the serial executor with the first-run flag worked out above.
        reportAutoStartup(isFirstRun);


        // The sales report service starts only in the main process, and only when both
        // PelneVioUtil checks return true.
        if (isBelnoNorMainProcess && PelneVioUtil.isOfflineEnabled()
                && PelneVioUtil.isOfflineStrict()) {
            SalesReporter.getInstance().startReportService();
        }

        // The auto-backup check and the upload statistics run in every process.
        runAutoBackupCheck();
        UploadMonitor.getInstance().reportUploadStats();

        doNothing();
        // initTinker returns at once unless PatchHelper.isTinkerEnabled() is true.
        initTinker();
        initPermissionAndWebCallbacks();
        // Opens the VIP web page when StorageManager2 raises a tip. A non-null vipFrom is reported
        // under 37201 as vipFrom.toInt(). A null one is reported as "-1" and then replaced by
        // TipType.NONE, so the url query and KEY_VIP_FROM below always have a value.
        StorageManager2.getInstance().setListener(new StorageManager2.TipListener() {
            @Override
            public void onTip(TipType vipFrom, Bundle transparentParam) {

                // TaskScheduler is started on every tip, before the report and the page launch.
                TaskScheduler.getInstance().start();
                if (vipFrom != null) {
                    SoftUseUploadController.reportStringParams(37201, false, new String[]{String.valueOf(vipFrom.toInt())});
                } else {
                    vipFrom = TipType.NONE;
                    SoftUseUploadController.reportStringParams(37201, false, new String[]{"-1"});
                }

                Bundle extraParam = new Bundle();
                // The caller's bundle is copied first, so the title, url and other keys put
                // afterwards replace any entry of the same name that it carried.
                if (transparentParam != null) {
                    extraParam.putAll(transparentParam);
                }
                extraParam.putString("title", " ");

                String url;
                // The query names the tip source: with a TipType whose toString() is X, the
                // default url ends in index.html?from=H5_X.
                String params = "?from=H5_" + vipFrom.toString();
                // Release builds default to the release page, others to the beta page. In both
                // cases a non-blank FILE_BACKUP_VIP_URL setting replaces the whole url, so that
                // url carries no from query unless the setting includes one.
                if (ConfigFacade.isReleaseEnv()) {
                    String specUrl = SharedPrefsSettings.getInstance().getString("FILE_BACKUP_VIP_URL", "");
                    url = "https://webcdn.example/webcdn/activity/webapp_pim_vip/index.html" + params;
                    if (!StringUtil.isBlank(specUrl)) {
                        url = specUrl;
                    }
                    extraParam.putString("url", url);
                } else {
                    String specUrl = SharedPrefsSettings.getInstance().getString("FILE_BACKUP_VIP_URL", "");
                    url = "https://webcdn.example/webcdn/activity/webapp_pim_vip_beta/index.html" + params;
                    if (!StringUtil.isBlank(specUrl)) {
                        url = specUrl;
                    }
                    extraParam.putString("url", url);
                }

                extraParam.putBoolean("jsenabled", true);
                extraParam.putBoolean("show_more", false);
                extraParam.putInt("KEY_STATUSBAR_COLOR", R.color.vipbuytitlecolor);
                extraParam.putInt("KEY_TOPBAR_COLOR", R.color.vipbuytitlecolor);
                // vipFrom was replaced by TipType.NONE above if it was null, so this test always
                // passes here.
                if (vipFrom != null) {
                    extraParam.putInt("KEY_VIP_FROM", vipFrom.toInt());
                }

                // Without storage info, the page gets the NORMAL level's int and an expiry of 0.
                StorageInfo vipinfo = StorageManager2.getInstance().getStorageInfo();
                if (vipinfo != null) {
                    extraParam.putInt("VIP_LEVEL", vipinfo.vipLevel.toInt());
                    extraParam.putLong("VIP_TIME", vipinfo.expireDate);
                } else {
                    extraParam.putInt("VIP_LEVEL", StorageInfo.VipLevel.NORMAL.toInt());
                    extraParam.putLong("VIP_TIME", 0L);
                }
                extraParam.putBoolean("KEY_OPEN_VIR", true);

                // The page is launched from the application context, not from an Activity.
                BelnoNorWebViewActivity.jumpToMe(AppContext.context, extraParam);
            }
        });
        // refreshStorage is called after the tip listener is set, so a tip it raises can reach
        // that listener.
        StorageManager2.getInstance().refreshStorage();

        // File tasks are registered before they are started, and only when FeatureFlags.enabled is
        // true.
        if (FeatureFlags.enabled) {
            FileTaskScheduler.registerTasks();
            FileTaskScheduler.startTasks();
        }

        Log.i("AppInitializer", "begin ModuleLifecycleManager.getInstance().onCreate()");
        // StartupManager's tasks run near the very end, after every registration above, and the
        // activity finisher is bound last.
        StartupManager.getInstance().runTasks();
        registerActivityFinisher();
    }

    /**
     * shouldResetSortWeight is fixed once, when this method runs, from whether read-storage
     * permission is missing. The VIP handler hands that captured value to onResult even if the
     * permission has changed since. The handler requests write and read storage permission from
     * the given activity: a grant calls onResult, a denial logs the denied list and calls onPass,
     * and a null callback makes both do nothing. The file event listener opens any url it receives
     * in the in-app web view.
     */
    private static void initPermissionAndWebCallbacks() {
        final boolean shouldResetSortWeight = !PermissionChecker.checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE);
        VipCheckManager.getInstance().setHandler((callback, activity) -> {
            PermissionRequest request = new PermissionRequest.PermissionRequestBuilder()
                    .with(activity)
                    .permissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                    .callback(new PermissionRequest.IPermissionRequestCallback() {
                        @Override
                        public void onAllowed() {
                            if (callback != null) {
                                callback.onResult(shouldResetSortWeight);
                            }
                        }

                        @Override
                        public void onDenied(List<String> permissions) {
                            FileLog.logInfo("AppInitializer    PERMISSION", "onDenied : " + permissions);
                            if (callback != null) {
                                callback.onPass();
                            }
                        }
                    })
                    .rationaleTips(R.string.permission_file_conversion_sdcard)
                    .build();
            request.request();
        });
        FileEventHub.getInstance().setListener(new FileEventHub.FileEventListener() {
            @Override
            public void onEvent(String url) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                BelnoNorWebViewActivity.jumpToMe(AppContext.context, bundle);
            }
        });
    }

    /**
     * Sets up crash and event reporting for this process, then chains an uncaught-exception
     * handler in front of whatever default handler was installed. The only caller passes true, so
     * the timestamp step below runs in whatever process calls initPrivacyModules. Logging in
     * CrashReport is switched by ConfigFacade.isReservedOptionEnabled().
     */
    private static void initCrashReport(boolean isBelnoNorMainProcess) {
        boolean isRDM = ConfigFacade.isReservedOptionEnabled();
        Context c = ProcessInfo2.getAppContext();
        CrashReport.setDeviceId(c, PlatformInfo.getImei());
        CrashReport.setDeviceModel(c, PlatformInfo.getModel());
        CrashReport.setLogAble(isRDM, isRDM);

        // The product version joins the version name and build number with a dot; version name
        // 1.2.3 and build 45 give 1.2.3.45.
        CrashReport.setProductVersion(c,
                DeviceInfoFacade.getVersionName(AppContext.context) + "."
                        + DeviceInfoFacade.getBuildNo());

        Log.i("AppInitializer", "initCrashReport "
                + DeviceInfoFacade.getVersionName(AppContext.context)
                + "." + DeviceInfoFacade.getBuildNo());

        // The crash strategy is marked merged before it is handed to initCrashReport along with
        // CrashReportHelper's listener.
        CrashStrategyBean crashStrategyBean = new CrashStrategyBean();
        crashStrategyBean.setMerged(true);
        CrashReport.initCrashReport(c, CrashReportHelper.crashListener(),
                null, true, crashStrategyBean, 10000L);

        //打点统计：Beacon SDK
        BeaconConfig config = BeaconConfig.builder()
                .setAndroidID(PlatformInfo.getAndroidId())
                .setImei(PlatformInfo.getImei())
                .setImsi(PlatformInfo.getImsi())
                .setMac(PlatformInfo.getMacAddress())
                .setModel(PlatformInfo.getModel())
                .build();
        // Event reporting starts with the app id read from resources and the identifiers gathered
        // in the config above, and process-info collection is then turned off.
        BeaconReport.getInstance().start(ProcessInfo2.getAppContext(),
                AppContext.context.getString(R.string.dengta_appid), config);
        BeaconReport.getInstance().setCollectProcessInfo(false);


        if (isBelnoNorMainProcess) {
            BootTimeMonitor.recordTimestamp("start_app_monitor");
        }

        // Context.getDir creates the private directory if needed and returns it under the name
        // app_tomb. Its path is where native crash dumps go when
        // PlatformInfo.supportsNativeCrash() is true.
        File dumpFile = AppContext.context.getDir("tomb", Context.MODE_PRIVATE);
        String dump = dumpFile.getAbsolutePath();
        if (PlatformInfo.supportsNativeCrash())
            CrashReport.initNativeCrashReport(c, dump, false);
        // ANR monitoring state is applied in every process that runs this method, but the watcher
        // itself starts only when the current process is the one named after the package.
        new AnrMonitorController().applyMonitorState();


        if (new ProcessInfoUtil().isCurrentProcess(AppContext.context.getPackageName())) {
            AnrWatcher.getInstance().startWatching();
        }

        // The previous default handler is read before it is replaced, so the new handler can pass
        // crashes on to it.
        final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                // A TimeoutException is only counted under 30429; the previous handler is not
                // called, so the thread ends but the process keeps running. Any other throwable is
                // counted under 30020 and passed to the previous handler, and then the process is
                // killed and exits with status 10.
                if (e instanceof TimeoutException) {
                    SoftUseUploadController.reportCount(30429, false);
                } else {
                    SoftUseUploadController.reportCount(30020, false);

                    defaultHandler.uncaughtException(t, e);
                    // give the crash report time to upload before the process is killed
                    try {
                        Thread.sleep(3000L);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }

                    android.os.Process.killProcess(android.os.Process.myPid());
                    System.exit(10);
                }
            }

        });
    }

    /**
     * Does nothing unless patching is enabled. When it is, this resets the GUID and records in
     * settings that a patch is loaded and which patch version it is.
     */
    private static void initTinker() {
        if (!PatchHelper.isTinkerEnabled()) {
            return;
        }

        SharkNetworkManager.getInstance().resetGuid();

        FileLog.logInfo("AppInitializer", "test_androidid tinkerConfig");
        SharedPrefsSettings.getInstance().putBoolean("TINKER_PATCH_IS_LOADED", true);
        SharedPrefsSettings.getInstance().putInt("TINKER_PATCH_NUM", PatchHelper.getPatchVersion());

    }

    /**
     * Binds a listener on the ActivityCallback service that finishes each attached activity and
     * then opens the Flutter route with an empty map. A logged-in user whose account type is not 2
     * and for whom isFreeUser is true first gets the coupon dialog for id 500101. That activity is
     * finished only if no dialog was shown and it is neither finishing nor destroyed. The Flutter
     * route is opened right after either branch, without waiting for the dialog's result.
     */
    private static void registerActivityFinisher() {
        ServiceRegistry.getInstance().getService(app.activity.ActivityCallback.class).onBind(new ActivityListener() {
                    @Override
                    public void onAttach(final android.app.Activity activity) {

                        if (AccountInfo2.getInstance().isLogined()
                                && (AccountInfo2.getInstance().getAccountType() != 2)
                                && StorageManager2.getInstance().isFreeUser()
                                ) {

                            CouponChecker.showCouponDialogWithCallback("500101",
                                    activity, new CouponChecker.DialogCallback() {
                                        @Override
                                        public void onResult(boolean isDialogShown) {
                                            if (!isDialogShown) {
                                                if (!activity.isFinishing()) {
                                                    if (!activity.isDestroyed()) {
                                                        activity.finish();
                                                    }
                                                }
                                            }
                                        }
                                    });
                        } else {
                            activity.finish();
                        }


                        //打开 flutter
                        PageRouter.flutterThenCallback(activity, new HashMap<String, Object>());
                    }
                }
        );
    }

    // 初始化文件模块
    private static void initFileModule(Context context) {
        // Called only in the main process, from initPrivacyModules. It loads the scan file list,
        // gives ConversionManager its context, and then wires the listeners that carry login,
        // upload, backup and permission events out to Flutter, the web view and the login flow.
        // When read-storage permission is held and FeatureFlags.enabled is true, it also starts
        // the first local file scan.
        ScanSettings.getInstance().loadFileList();
        ConversionManager.getInstance().setContext(context);
        BackupManager.getInstance().initModules(context);
        VipStatusChecker.refreshVipStatus();
        // Every login state change is forwarded to Flutter through AccountChangedUtils.
        LoginStateNotifier.getInstance().setListener(new LoginStateNotifier.LoginStateListener() {
            @Override
            public void onLoginStateChanged(boolean isLogin) {
                // 调用Flutter设置登录状态接口
                AccountChangedUtils.changeEvent(isLogin);
            }
        });
        // Upload item changes and errors are forwarded to Flutter as file events; an error passes
        // only the id.
        UploadEventController.getInstance().setListener(new UploadEventController.EventListener() {
            @Override
            public void onItemsChanged(List<ItemDetail> files) {
                FileEventSendUtils.sendEvent(files);
            }

            @Override
            public void onError(String id) {
                FileEventSendUtils.sendSpaceIdEventChange(id);
            }
        });

        // Pending downloads, uploads and conversions are restored only when the user is logged in
        // and the network is up at this moment; otherwise nothing here restores them.
        if (AccountInfo2.getInstance().isLogined() && NetworkChecker.isNetworkAvailable(AppContext.context)) {
            FileDownloadCenter.getInstance().restoreDownloadList();
            FileUploadCenter.getInstance().restoreUploadingTasks();
            ConversionManager.getInstance().resumeAllTasksAsync();
        }

        // Each getter reads the feedback config afresh on every call and returns null when there
        // is none. Primary dirs become the category items, secondary dirs the selected items,
        // primary names the white list and secondary names the black list.
        LocalUniqueIdMap.getInstance().setDataSource(new LocalUniqueIdMap.ScanDataSource() {

            @Override
            public List<CheckableItem> getCategoryItems() {
                ScanConfig scanConfigConfig = ConfigParserManager.getFeedbackConfig();
                if (scanConfigConfig != null) {
                    return convertFileList(scanConfigConfig.primaryDirs);
                }
                return null;
            }

            @Override
            public List<CheckableItem> getSelectedItems() {
                ScanConfig scanConfigConfig = ConfigParserManager.getFeedbackConfig();
                if (scanConfigConfig != null) {
                    return convertFileList(scanConfigConfig.secondaryDirs);
                }
                return null;
            }

            @Override
            public List<String> getWhiteList() {
                ScanConfig scanConfigConfig = ConfigParserManager.getFeedbackConfig();
                if (scanConfigConfig != null) {
                    return scanConfigConfig.primaryNames;
                }
                return null;
            }

            @Override
            public List<String> getBlackList() {
                ScanConfig scanConfigConfig = ConfigParserManager.getFeedbackConfig();
                if (scanConfigConfig != null) {
                    return scanConfigConfig.secondaryNames;
                }
                return null;
            }
        });

        // Most of these callbacks run the login flow first and act in its callback. There, the
        // activity the flow hands back is finished before the requested work starts. The work
        // itself uses host or targetActivity, which were captured from the caller.
        BackupManager.getInstance().setCallback(new BackupManager.BackupCallback() {
            @Override
            public void handleFlowWarning(Activity activity, BackupManager.ResultListener resultListener) {
                // The result listener gets the login state after the flow, whether login succeeded
                // or not. The activity is finished first if it is still alive.
                LoginHelper.getInstance().login(activity, new ActivityCallback() {
                    @Override
                    public void run(Activity activity) {
                        if (activity != null
                                && !activity.isFinishing()) {
                            activity.finish();
                        }
                        if (resultListener != null) {
                            resultListener.onResult(AccountInfo2.getInstance().isLogined());
                        }
                    }
                });
            }

            @Override
            public <T> void showLoginDialog(final T keyValue,
                              final String key, Activity targetActivity, EntrySource from) {
                // Only a logged-in result continues. The activity is finished, 36289 is counted,
                // and the key/value pair is posted sticky so a subscriber that registers later
                // still receives it. The cloud refresh outcome is then posted sticky as
                // BooleanHolder true or false.
                LoginHelper.getInstance().login(targetActivity, new ActivityCallback() {
                    @Override
                    public void run(Activity activity) {
                        if (activity == null
                                || activity.isFinishing()) {
                            return;
                        }
                        if (AccountInfo2.getInstance().isLogined()) {
                            activity.finish();
                            SoftUseUploadController.reportCount(36289, false);
                            EventBus.getDefault().postSticky(new KeyValueListener<>(key, keyValue, from));
                            FileOperateRepo.getInstance().refreshAll(new ListFilesCallback() {
                                @Override
                                public void onSuccess(@NonNull ArrayList<CloudFileInfo> arrayList,
                                                      @NonNull ArrayList<CloudFolderInfo> arrayList1, long l, long l1) {
                                    EventBus.getDefault().postSticky(new BooleanHolder(true));
                                }

                                @Override
                                public void onFail(String s) {
                                    EventBus.getDefault().postSticky(new BooleanHolder(false));
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void showBackupDialog(Activity activity) {
                // Works like showLoginDialog, but without the key/value event or the count.
                // CloudRefreshEvent is posted right after refreshAll is started, without waiting
                // for its outcome. It is posted as a plain event, so only subscribers registered
                // at that moment see it.
                LoginHelper.getInstance().login(activity, new ActivityCallback() {
                    @Override
                    public void run(Activity activity) {
                        if (activity == null
                                || activity.isFinishing()) {
                            return;
                        }
                        if (AccountInfo2.getInstance().isLogined()) {
                            activity.finish();
                            FileOperateRepo.getInstance().refreshAll(new ListFilesCallback() {
                                @Override
                                public void onSuccess(@NonNull ArrayList<CloudFileInfo> arrayList,
                                                      @NonNull ArrayList<CloudFolderInfo> arrayList1, long l, long l1) {
                                    EventBus.getDefault().postSticky(new BooleanHolder(true));
                                }

                                @Override
                                public void onFail(String s) {
                                    EventBus.getDefault().postSticky(new BooleanHolder(false));
                                }
                            });
                            EventBus.getDefault().post(new CloudRefreshEvent<>());
                        }
                    }
                });
            }

            @Override
            public void showBackupAt(Activity activity, int tab) {
                // The transfer centre opens at the given tab, passed as INPUT_TAB.
                Intent intent = new Intent(activity, FileTransferCenterActivity.class);
                intent.putExtra("INPUT_TAB", tab);
                activity.startActivity(intent);
            }

            @Override
            public void showBackupTip(Context activity, String url) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                BelnoNorWebViewActivity.jumpToMe(activity, bundle);
            }

            @Override
            public void onBackupStart(Activity activity) {
                // Start and resume open the shareSpace home and search pages in Flutter with no
                // arguments.
                PageRouter.openPageByUrl(activity, "shareSpace/home", new HashMap<>(), 0);
            }

            @Override
            public void onBackupResume(Activity activity) {
                PageRouter.openPageByUrl(activity, "shareSpace/search", new HashMap<>(), 0);
            }

            @Override
            public void showBackupFiles(final Activity host,
                          final int requestCode, final ArrayList<LocalFileInfo> files) {
                LoginHelper.getInstance().login(host, new ActivityCallback() {
                    @Override
                    public void run(Activity activity) {
                        if (activity == null
                                || activity.isFinishing()) {
                            return;
                        }
                        if (AccountInfo2.getInstance().isLogined()) {
                            activity.finish();
                            // Sharing is posted to the main thread and uses host, the activity
                            // captured from the caller, not the one the login flow returned.
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ShareManager().shareLocalFiles(
                                            host, requestCode, files);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void showBackupFile(final Activity host,
                          final int requestCode, final LocalFileInfo file) {
                LoginHelper.getInstance().login(host, new ActivityCallback() {
                    @Override
                    public void run(Activity activity) {
                        if (activity == null
                                || activity.isFinishing()) {
                            return;
                        }
                        if (AccountInfo2.getInstance().isLogined()) {
                            activity.finish();
                            // Same steps as showBackupFiles, for a single file.
                            MainThread2.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    new ShareManager().shareLocalFile(
                                            host, requestCode, file);
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void startConversion(final ConversionItem item, final Activity host,
                          final ConversionLauncher.EntryPoint entry) {
                LoginHelper.getInstance().login(host, new ActivityCallback() {
                    @Override
                    public void run(Activity activity) {
                        if (activity == null
                                || activity.isFinishing()) {
                            return;
                        }
                        if (AccountInfo2.getInstance().isLogined()) {
                            activity.finish();
                            // Conversion starts from host after login; if the user is still logged
                            // out, nothing happens.
                            ConversionLauncher.startConversion(item, host, entry);
                        }
                    }
                });
            }

            @Override
            public void onBackupStop(Activity activity) {
                // Stopping a backup calls onCreate on the PluginLifecycle service with the given
                // activity.
                ServiceRegistry.getInstance().getService(PluginLifecycle.class).onCreate(activity);
            }
        });

        // Storage permission checks from PermissionGuide2 go through requestStoragePermission,
        // which documents its listener mapping.
        PermissionGuide2.setChecker((activity, tipResId, listener) -> requestStoragePermission(activity, tipResId, listener));

        // When the upload centre has a context ready, any login flow in progress is cancelled and
        // replaced.
        FileUploadCenter.getInstance().setCallback(new FileUploadCenter.ContextCallback() {
            @Override
            public void onContextReady(Context context) {
                cleanupLoginFlow(context);
            }
        });

        // The first scan is a quick one. If it finds 10 files or fewer, a full scan follows and
        // the finish steps run when that ends; with 11 or more they run at once.
        // Caller.scanEnabled stays false the whole time and is set true on every exit, including
        // the branch where no scan is made. Both finish paths reset the caller, post
        // ScanFinishedEvent, save the unique ids, run the backup and arrange tasks, trigger push
        // event 30013 and set the first-scan flag.
        if (PermissionChecker.checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE) && FeatureFlags.enabled) {
            final Caller caller = new Caller();
            Caller.scanEnabled = false;
            // The first-scan flag is written before the scan starts and again when it finishes.
            SharedPrefsSettings.getInstance().putBoolean("FILE_WECHAT_FILE_FIRST_SCANNER_FINISH", true);
            caller.scanFiles(new FileMgr.ResultCallback() {
                @Override
                public void onResult(int fileCount) {
                    Log.i("ScanTest", "scan AppInit: " + fileCount);
                    if (fileCount <= 10) {
                        caller.scanAllFiles(new FileMgr.ResultCallback() {
                            @Override
                            public void onResult(int allCount) {
                                Caller.scanEnabled = true;
                                Log.i("ScanTest", "scanAll AppInit: " + allCount);
                                caller.reset();
                                EventBus.getDefault().post(new ScanFinishedEvent());
                                LocalUniqueIdMap.getInstance().saveUniqueIds();
                                new NewFileBackupTask().run();
                                new FileArrangeCheckTask().run();
                                PushManager.triggerEvent(30013);
                                SharedPrefsSettings.getInstance().putBoolean("FILE_WECHAT_FILE_FIRST_SCANNER_FINISH", true);
                            }
                        },
                                LocalUniqueIdMap.getInstance().getScanItems(),
                                LocalUniqueIdMap.getInstance().getSelectedItems(),
                                LocalUniqueIdMap.getInstance().getWhiteList(),
                                LocalUniqueIdMap.getInstance().getBlackList());
                    } else {
                        Caller.scanEnabled = true;
                        EventBus.getDefault().post(new ScanFinishedEvent());
                        caller.reset();
                        LocalUniqueIdMap.getInstance().saveUniqueIds();
                        SharedPrefsSettings.getInstance().putBoolean("FILE_WECHAT_FILE_FIRST_SCANNER_FINISH", true);
                        new NewFileBackupTask().run();
                        new FileArrangeCheckTask().run();
                        PushManager.triggerEvent(30013);
                    }
                }
            },
                    LocalUniqueIdMap.getInstance().getScanItems(),
                    LocalUniqueIdMap.getInstance().getSelectedItems(),
                    LocalUniqueIdMap.getInstance().getWhiteList(),
                    LocalUniqueIdMap.getInstance().getBlackList());
        } else {
            Caller.scanEnabled = true;
        }
    }

    /**
     * If both storage permissions are already granted, only onDenied is called and no dialog
     * appears. The listeners read onDenied as already granted, onCanceled as granted now and
     * onAllowed as refused. listener must not be null.
     */
    private static void requestStoragePermission(
            Activity activity, int tipResId, PermissionGuide2.GuideListener listener) {
        if (PermissionChecker.checkPermission(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        )) {
            listener.onDenied();
            return;
        }
        // Reached only when at least one of the two storage permissions is missing.
        PermissionRequest request = new PermissionRequest.PermissionRequestBuilder()
                .with(activity)
                .permissions(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                )
                .callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        listener.onCanceled();
                    }

                    @Override
                    public void onDenied(List<String> permissions) {
                        listener.onAllowed();
                    }
                })
                .rationaleTips(tipResId)
                .build();
        request.request();
    }

    /**
     * Flutter is initialised only on API level 21 and above; below that, the call is skipped
     * without notice.
     */
    private static void initFlutter(Application application) {
        if (Build.VERSION.SDK_INT >= 21) {
            FlutterModule.initFlutter(application);
        }
    }

    /**
     * Turns each ScanDir into a CheckableItem: dir becomes the title, recursive the checked state
     * and issdcardRelativePath the enabled state. A null list gives an empty list, so the data
     * source getters return null only when the config itself is missing.
     */
    private static List<CheckableItem> convertFileList(List<ScanDir> list) {
        List<CheckableItem> checkList = new ArrayList<>();
        if (list != null) {
            for (ScanDir scanDir : list) {
                CheckableItem item = new CheckableItem();
                item.title = scanDir.dir;
                item.checked = scanDir.recursive;
                item.enabled = scanDir.issdcardRelativePath;
                checkList.add(item);
            }
        }
        return checkList;
    }

    /**
     * Cancels any login in progress and starts a new one with no activity. Its callback finishes
     * the activity it receives if that activity is still alive.
     */
    private static void cleanupLoginFlow(Context context) {
        LoginHelper.getInstance().cancel();
        LoginHelper.getInstance().login(null, new ActivityCallback() {
            @Override
            public void run(Activity activity) {
                if (activity == null
                        || activity.isFinishing()) {
                    return;
                }
                activity.finish();
            }
        });

    }

    /**
     * Requests a backup only inside the backup period and only when checkBackupConditions(false)
     * returns 0; any other code is ignored.
     */
    private static void runAutoBackupCheck() {
        // 检查备份
        if (AutoBackupManager.isInBackupPeriod()) {
            int ret = AutoBackupManager.checkBackupConditions(false);
            if (ret == 0) {
                FileLog.logInfo("BACKUP", "checkAndRunAutoBackup");
                AutoBackupManager.requestBackup(false);
            }
        }
    }

    /**
     * Posts a set of state counts at startup. The soft-lock service is started or stopped to match
     * the lock setting, with 30057 or 30058. Notification permission gives 35452 or 35453.
     * Permission check 5 gives 37297 when non-zero and 37296 when zero, and an exception there is
     * only logged. NEWS_PUSH_SWITCH, true when unset, gives 37344 or 37345. The backup and
     * birthday checks then run on the background executor.
     */
    private static void reportStartupStatus() {
        SoftwareLockLogic logic = SoftwareLockLogic.getInstance();
        if (logic.isAppLockEnabled()) {
            logic.startSoftLockService(AppContext.context);
            SoftUseUploadController.reportCount(30057, true);
        } else {
            logic.stopSoftLockService(AppContext.context);
            SoftUseUploadController.reportCount(30058, true);
        }

        if (NotificationSettingsHelper.isPermissionGranted(AppContext.context)) {
            SoftUseUploadController.reportCount(35452, false);
        } else {
            SoftUseUploadController.reportCount(35453, false);
        }
        try {
            int hasContactStatPermission = PermissionGuide.checkPermission(5);
            if (hasContactStatPermission != 0) {
                SoftUseUploadController.reportCount(37297, false);
            } else {
                SoftUseUploadController.reportCount(37296, false);
            }
        } catch (Exception e) {
            FileLog.logError("AppInitializer", e.toString());
        }

        //新闻推送开关
        if (SharedPrefsSettings.getInstance().getBoolean("NEWS_PUSH_SWITCH", true)) {
            SoftUseUploadController.reportCount(37344, false);
        } else {
            SoftUseUploadController.reportCount(37345, false);
        }

        // Inside the backup period, 32523 is posted when today is a backup slot, 31710 is always
        // posted, and then the interval is checked. 7 and 14 are left alone. 0 is changed to 7 and
        // counted as 32931. 1 is left alone with no count. Any other value, for example 30, is
        // counted as 32930. Outside the period, only 31711 is posted.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (AutoBackupManager.isInBackupPeriod()) {
                    if (AutoBackupManager.isBackupSlotToday()) {
                        SoftUseUploadController.reportCount(32523, true);
                    }

                    SoftUseUploadController.reportCount(31710, true);
                    int periodTime = AutoBackupManager.getBackupInterval();
                    if (periodTime != 7 && periodTime != 14) {
                        switch (periodTime) {
                            case 0:
                                AutoBackupManager.setBackupInterval(7);
                                SoftUseUploadController.reportCount(32931, false);
                                break;
                            case 1:
                                break;
                            default:
                                SoftUseUploadController.reportCount(32930, false);
                                break;
                        }
                    }
                } else {
                    SoftUseUploadController.reportCount(31711, true);
                }

                // The next birthday alarm is scheduled whatever the B_H_D setting says.
                new BirthdayReminder().scheduleNextAlarm();
                // With B_H_D set, the record count is posted under 32770, and the other birthday
                // counts follow only when at least one record exists. Without it, only 32771 is
                // posted.
                if (SharedPrefsSettings.getInstance().getBoolean("B_H_D", false)) {
                    BirthdayDao dao = new BirthdayDao(AppContext.context);
                    int birthdayNum = dao.countRecords();
                    SoftUseUploadController.reportCountWithParam(32770, (Integer.toString(birthdayNum)), false);
                    if (birthdayNum > 0) {
                        BirthdayReminder reminder = new BirthdayReminder();
                        if (reminder.hasBirthdayToday()) {
                            SoftUseUploadController.reportCount(32772, true);
                        }

                        // B_H_M values 0, 1 and 2 map to 32788, 32786 and 32787; any other value
                        // posts nothing.
                        int tips = SharedPrefsSettings.getInstance().getInt("B_H_M", 0);
                        switch (tips) {
                            case 0:
                                SoftUseUploadController.reportCount(32788, false);
                                break;
                            case 1:
                                SoftUseUploadController.reportCount(32786, false);
                                break;
                            case 2:
                                SoftUseUploadController.reportCount(32787, false);
                                break;
                        }
                    }
                } else {
                    SoftUseUploadController.reportCount(32771, true);
                }
            }
        });
    }

    /**
     * Only forwards to initPermissionAdapterCallback.
     */
    private static void initPermissionAdapter() {

        initPermissionAdapterCallback();

    }

    private static void initPermissionAdapterCallback() {
        // Registers the update listener with PermissionAdapter, then posts the solution-state
        // reports. ids and values are parallel arrays, so values must be at least as long as ids.
        // Each entry with a non-zero value posts 33237 with PermissionUploadInfo.getInfo(k, 22),
        // where k comes from the id: 26 gives 7, 3 gives 8, 4 gives 4, 11 to 13 give 3, 14 to 16
        // give 2, 21 to 23 give 1, and any other id gives 0. For example, ids {12, 5} with values
        // {1, 0} post once, with k = 3.
        PermissionAdapter.init((Application) ProcessInfo2.getAppContext(), new UpdateListener() {
            @Override
            public void onCallback(int[] ids, int[] values) {
                for (int i = 0; i < ids.length; i++) {
                    if (values[i] != 0) {
                        switch (ids[i]) {
                            case 26:
                                SoftUseUploadController.reportCountWithParam(33237,
                                        PermissionUploadInfo.getInfo(7, 22), true);
                                break;
                            case 3:
                                SoftUseUploadController.reportCountWithParam(33237,
                                        PermissionUploadInfo.getInfo(8, 22), true);
                                break;
                            case 4:
                                SoftUseUploadController.reportCountWithParam(33237,
                                        PermissionUploadInfo.getInfo(4, 22), true);
                                break;
                            case 11:
                            case 12:
                            case 13:
                                SoftUseUploadController.reportCountWithParam(33237,
                                        PermissionUploadInfo.getInfo(3, 22), true);
                                break;
                            case 14:
                            case 15:
                            case 16:
                                SoftUseUploadController.reportCountWithParam(33237,
                                        PermissionUploadInfo.getInfo(2, 22), true);
                                break;
                            case 21:
                            case 22:
                            case 23:
                                SoftUseUploadController.reportCountWithParam(33237,
                                        PermissionUploadInfo.getInfo(1, 22), true);
                                break;
                            default:
                                SoftUseUploadController.reportCountWithParam(33237,
                                        PermissionUploadInfo.getInfo(0, 22), true);
                        }
                    }
                }
            }
        });
        Log.i("AppInitializer", "finish PermissionAdapter.init()");

        // Solution states 4 and 3 are checked in turn. A true state posts its own count plus one
        // device string report; a false one posts only a different device string report. The
        // device string is manufacturer, model, OS name, OS version and ROM info.
        if (PermissionGuider.checkSolutionState(4)) {
            SoftUseUploadController.reportCount(34757, false);
            SoftUseUploadController.reportStringParams(34828, true,
                    PlatformInfo.getManufacturer(),
                    PlatformInfo.getModel(),
                    PlatformInfo.getOsName(),
                    PlatformInfo.getOsVersion(),
                    PlatformInfo.getRomInfo());
        } else {
            SoftUseUploadController.reportStringParams(34830, true,
                    PlatformInfo.getManufacturer(),
                    PlatformInfo.getModel(),
                    PlatformInfo.getOsName(),
                    PlatformInfo.getOsVersion(),
                    PlatformInfo.getRomInfo());
        }
        if (PermissionGuider.checkSolutionState(3)) {
            SoftUseUploadController.reportCount(34758, false);
            SoftUseUploadController.reportStringParams(34827, true,
                    PlatformInfo.getManufacturer(),
                    PlatformInfo.getModel(),
                    PlatformInfo.getOsName(),
                    PlatformInfo.getOsVersion(),
                    PlatformInfo.getRomInfo());
        } else {
            SoftUseUploadController.reportStringParams(34829, true,
                    PlatformInfo.getManufacturer(),
                    PlatformInfo.getModel(),
                    PlatformInfo.getOsName(),
                    PlatformInfo.getOsVersion(),
                    PlatformInfo.getRomInfo());
        }
    }


    /**
     * Runs the signature step on the background executor. Any Throwable is caught and printed, so
     * a failure there does not reach the uncaught-exception handler chained in initCrashReport.
     */
    private static void initPinYinSignature() {
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PinYinMatch.signature(ProcessInfo2.getAppContext());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Adds a page listener and a click listener to NordeBex before monitoring starts. A shown
     * activity or fragment notifies SyncDelegate of the login state, records RESUME, reports the
     * show and is stored in LastValueStore. A hidden one records PAUSE, reports the hide, posts
     * its per-page count and passes its name to LastValueStore.clearIfMatches. Clicks are reported
     * by name.
     */
    private static void startElmeZo() {
        FileLog.logInfo("AppInitializer", "startNordeBex()");
        NordeBex nordeBex = NordeBex.getInstance();
        nordeBex.addPageListener(new PageListener() {
            @Override
            public void onActivityShown(String name) {
                SyncDelegate.notifyEnabled(AccountInfo2.getInstance().isLogined());
                PageStats.recordPageEvent(PageStats.PageScene.MAIN, name, PageStats.PageEvent.RESUME);
                ReportManager.getInstance().reportActivityShow(name);
                LastValueStore.setValue(name);

            }

            @Override
            public void onActivityHidden(String name) {
                PageStats.recordPageEvent(PageStats.PageScene.MAIN, name, PageStats.PageEvent.PAUSE);
                ReportManager.getInstance().reportActivityGone(name);
                reportActivityOpen(name);
                LastValueStore.clearIfMatches(name);
            }

            @Override
            public void onFragmentShown(String name) {
                SyncDelegate.notifyEnabled(AccountInfo2.getInstance().isLogined());
                PageStats.recordPageEvent(PageStats.PageScene.MAIN, name, PageStats.PageEvent.RESUME);
                ReportManager.getInstance().reportFragmentShow(name);
                LastValueStore.setValue(name);
            }

            @Override
            public void onFragmentHidden(String name) {
                PageStats.recordPageEvent(PageStats.PageScene.MAIN, name, PageStats.PageEvent.PAUSE);
                ReportManager.getInstance().reportFragmentGone(name);
                reportFragmentOpen(name);
                LastValueStore.clearIfMatches(name);
            }
        });
        nordeBex.addClickListener(new ClickListener() {
            @Override
            public void onClick(String name) {
                ReportManager.getInstance().reportViewClick(name);
            }
        });
        nordeBex.startMonitor();
    }

    /**
     * Called when an activity is hidden. The name is matched against the canonical names of three
     * activities, giving 33685, 33687 or 33689; any other name posts nothing.
     */
    private static void reportActivityOpen(String activityName) {
        if (ContactArrangementActivity.class.getCanonicalName().equals(activityName)) {
            SoftUseUploadController.reportCount(33685, false);
        } else if (BirthdayDisplayActivity.class.getCanonicalName().equals(activityName)) {
            SoftUseUploadController.reportCount(33687, false);
        } else if (BelnoNorAndroid.class.getCanonicalName().equals(activityName)) {
            SoftUseUploadController.reportCount(33689, false);
        }
    }

    /**
     * Called when a fragment is hidden. The three fragments map to 33683, 33684 and 33691, and any
     * other name posts nothing.
     */
    private static void reportFragmentOpen(String fragmentName) {
        if (NewsFragment.class.getCanonicalName().equals(fragmentName)) {
            SoftUseUploadController.reportCount(33683, false);
        } else if (DataManagementFragment.class.getCanonicalName().equals(fragmentName)) {
            SoftUseUploadController.reportCount(33684, false);
        } else if (TimemachineRecycleFragment.class.getCanonicalName().equals(fragmentName)) {
            SoftUseUploadController.reportCount(33691, false);
        }
    }

    //初始化后台模块
    private static void initBackgroundModule(final Context context) {
        // BackgroundModule.init runs on the background executor, not on the calling thread.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BackgroundModule.init(context);
            }
        });
    }


    /**
     * Keeps the uptime and wall-clock time of the first start after each device boot.
     * currentTimeMillis minus elapsedRealtime estimates when the device booted, and the stored
     * pair gives the same estimate for the last record. For example, a stored 5,000 ms uptime with
     * wall time B + 5,000 gives boot time B, and a start now at 2,000 ms uptime with wall time C +
     * 2,000 gives C. Only a later estimate, as after a reboot, overwrites the pair; later starts
     * in the same boot leave it unchanged. With no record yet, the pair is simply written.
     */
    private static void recordLastStartTime() {
        long currentTime = SystemClock.elapsedRealtime();
        long elapsedRealTime = SharedPrefsSettings.getInstance().getLong("L_A_S_T_T_I_M_E_Q_Q_P_A_I_O_S_T_A_R_U", -1L);
        if (elapsedRealTime == -1L) {//第一次打开
            SharedPrefsSettings.getInstance().putLong("L_A_S_T_T_I_M_E_Q_Q_P_A_I_O_S_T_A_R_U", currentTime);
            SharedPrefsSettings.getInstance().putLong("L_T_Q_A_S_T", System.currentTimeMillis());

        } else {
            long recordTimes = SharedPrefsSettings.getInstance().getLong("L_T_Q_A_S_T", System.currentTimeMillis());
            long lastStatUsageApkTime = recordTimes - elapsedRealTime;

            long StatUsageApkTime = System.currentTimeMillis() - currentTime;
            if (lastStatUsageApkTime < StatUsageApkTime) {
                SharedPrefsSettings.getInstance().putLong("L_A_S_T_T_I_M_E_Q_Q_P_A_I_O_S_T_A_R_U", currentTime);
                SharedPrefsSettings.getInstance().putLong("L_T_Q_A_S_T", System.currentTimeMillis());
            }
        }
    }

    /**
     * Only cancels: first the schedule named ACTION_SERVICE_START_TYPE_CHECK_DATA, then all
     * schedules of the TimeScheduler. Nothing is scheduled here.
     */
    private static void startDataCheckService() {
        TimeScheduler timeScheduler = new TimeScheduler();
        timeScheduler.cancelSchedule(AppContext.context, "ACTION_SERVICE_START_TYPE_CHECK_DATA");
        timeScheduler.cancelAllSchedules(AppContext.context);
    }

    /**
     * Hands MonitorManager a usage counter and an empty source, keyed by the synced text and the
     * channel. The counter sends the entities through ObteRelReportProtocol, and a result of 0
     * posts 33305. Otherwise, every entity whose usageState is not 2 posts 33306 with the current
     * time, account, client id, package:state pair, result and a formatted time. The formatted
     * time comes from the instant taken at the start of the call, while the first parameter reads
     * the clock again for each entity. The counter returns the protocol's result unchanged.
     */
    private static void reportObteRelUsage() {

        UsageCounter usageCounter = new UsageCounter() {
            @Override
            public int countUsage(List<BSDKObteRelUsageInfoEntity> entities) {
                long currentTime = System.currentTimeMillis();
                int reported = ObteRelReportProtocol.reportUsage(entities);
                if (reported == 0) {
                    SoftUseUploadController.reportCount(33305, false);
                } else {
                    for (BSDKObteRelUsageInfoEntity entity : entities) {
                        if (entity.usageState != 2) {
                            String packageNameUsage = entity.packageName + ":" + entity.usageState;
                            String time = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒").format(currentTime);
                            SoftUseUploadController.reportStringParams(33306, false,
                                    String.valueOf(System.currentTimeMillis()),
                                    AccountInfo2.getInstance().getAccount(),
                                    PlatformInfo.getClientId(),
                                    packageNameUsage,
                                    String.valueOf(reported),
                                    time);
                        }
                    }
                }
                return reported;
            }
        };

        UsageCountSource source = new UsageCountSource() {

        };
        String appVersion = ConfigFacade.getSyncedText();
        String channelId = DeviceInfoFacade.getChannel();
        MonitorManager.DataPair pair = new MonitorManager.DataPair(appVersion, channelId);
        MonitorManager.init(ProcessInfo2.getAppContext(), pair, usageCounter, source);
    }

    /**
     * Colour detection is queued with executeSerial, and NotificationColorHelper then starts the
     * detection asynchronously.
     */
    private static void scheduleWoTask() {
        BackgroundExecutor.getInstance().executeSerial(new Runnable() {
            @Override
            public void run() {
                new NotificationColorHelper().detectColorAsync();
            }
        });
    }

    /**
     * startService can throw, for example IllegalStateException when the platform does not allow a
     * background start. Any Throwable is printed and startup goes on.
     */
    private static void startForegroundService() {
        try {
            AppContext.context.startService(new Intent(AppContext.context, ForgroundService.class));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * After an update from an older version, the GUID is reset right after setup, so the reset
     * happens before initApplication asks for the GUID.
     */
    private static void initCloudConfig() {
        SharkNetworkManager.getInstance().initShark2(
                DeviceInfoFacade.getBuildNo(), ConfigFacade.getSyncedText(),
                DeviceInfoFacade.getChannel(), DeviceInfoFacade.getVersionName(AppContext.context));
        if (VersionTracker.isUpdateFromOldVersion()) {
            SharkNetworkManager.getInstance().resetGuid();
        }
    }


    /**
     * DelayedInitManager starts 2000 ms after this call, on the background executor.
     */
    private static void initDelayedQm() {
        BackgroundExecutor.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                DelayedInitManager.getInstance().start();
            }
        }, 2000);
    }

    /**
     * Returns the first-run flag, which it reads before anything else. After an update from an
     * older version, a one-time cleanup runs when the stored version string sorts before 6.5.5 and
     * HAVE_CLEAR_CERT5 is still false; a missing version counts as 0.0.0. The comparison is
     * String.compareTo, under which 6.5.4, for example, sorts before 6.5.5. The flag is set before
     * the clearing, so the cleanup is not repeated. A logged-in user on any later run also gets a
     * background setting-file check.
     */
    private static boolean checkVersionCleanup() {
        boolean firstRun = isFirstRun();

        if (VersionTracker.isUpdateFromOldVersion()) {
            SettingsStore settings = SharedPrefsSettings.getInstance();
            String preVersionCodeString = settings.getString("CURRENT_VERSION_CODE_C_V_C", "0.0.0");
            boolean hasClean = settings.getBoolean("HAVE_CLEAR_CERT5", false);
            if (preVersionCodeString.compareTo("6.5.5") < 0 && !hasClean) {
                settings.putBoolean("HAVE_CLEAR_CERT5", true);
                new DownloadInfoDao(AppContext.context).clearCertMd5();
                DownloadCenter.getInstance().clearItemLinks();
            }
        }

        if (!firstRun && AccountInfo2.getInstance().isLogined()) {
            checkSettingFile();
        }

        return firstRun;
    }

    private static void checkSettingFile() {
        TraceLog.log("AppInitializer   checkXmlSettingFile");
        // 检查配置文件是否正常的线程
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                /* 判断配置文件是否有效，无效则处理 */
                if (!SettingFileManager.isSettingFileValid()) {
                    TraceLog.log("AppInitializer   !SettingFileCheck.isSettingFileValid()");
                    TraceLog.log("AppInitializer   handleInvalidSettingFile");
                    SettingFileManager.handleInvalidSettingFile();
                }
            }
        });
    }

    /**
     * Reads SOFT_IS_FIRST_RUN. When it is 0 or unset, this writes 1, sets G_R_F_B to false and
     * returns true. Every later call sees 1 and returns false, so only the first caller learns
     * that this is the first run.
     */
    private static boolean isFirstRun() {
        SettingsStore settings = SharedPrefsSettings.getInstance();
        boolean isFirstRun = false;
        int isFirstFlag = settings.getInt("SOFT_IS_FIRST_RUN", 0);
        if (isFirstFlag == 0) {
            settings.putBoolean("G_R_F_B", false);
            settings.putInt("SOFT_IS_FIRST_RUN", 1);
        }
        isFirstRun = isFirstFlag == 0;
        return isFirstRun;
    }

    /**
     * Runs on the serial executor and posts auto-run and boot-start counts. The first block covers
     * every run; the second, with its own ids, runs only when this is not the first run. Each
     * helper is asked again at each test. For example, auto-run allowed with no boot start within
     * the limit posts 34568, 34563 and 34567, and on a later run also 34700, 34702 and 34699.
     */
    private static void reportAutoStartup(final boolean isFirstRun) {
        BackgroundExecutor.getInstance().executeSerial(new Runnable() {
            @Override
            public void run() {
                if (AutoRunHelper.isAutoRunAllowed()) {
                    SoftUseUploadController.reportCount(34568, false);
                    if (!AutoStartupAfterBootUtil.startUpAfterBootWithinLimit()) {
                        SoftUseUploadController.reportCount(34563, false);
                    }
                } else {
                    SoftUseUploadController.reportCount(34569, false);
                }
                if (AutoStartupAfterBootUtil.startUpAfterBootWithinLimit()) {
                    SoftUseUploadController.reportCount(34566, false);
                    SoftUseUploadController.reportStringParams(34623, false,
                            PlatformInfo.getManufacturer(),
                            PlatformInfo.getModel(),
                            PlatformInfo.getOsName(),
                            PlatformInfo.getOsVersion(),
                            PlatformInfo.getPushInfo());

                    if (!AutoRunHelper.isAutoRunAllowed()) {
                        SoftUseUploadController.reportCount(34571, false);
                    }
                } else {
                    SoftUseUploadController.reportCount(34567, false);
                }

                if (!isFirstRun) {
                    if (AutoRunHelper.isAutoRunAllowed()) {
                        SoftUseUploadController.reportCount(34700, false);
                        if (!AutoStartupAfterBootUtil.startUpAfterBootWithinLimit()) {
                            SoftUseUploadController.reportCount(34702, false);
                        }
                    } else {
                        SoftUseUploadController.reportCount(34701, false);
                    }

                    if (AutoStartupAfterBootUtil.startUpAfterBootWithinLimit()) {
                        SoftUseUploadController.reportCount(34698, false);
                        if (!AutoRunHelper.isAutoRunAllowed()) {
                            SoftUseUploadController.reportCount(34703, false);
                        }
                    } else {
                        SoftUseUploadController.reportCount(34699, false);
                    }
                }
            }
        });
    }

    /**
     * Splits the first value on semicolons. All values are posted under 37819 only when there are
     * at least three parts and the third is not the excluded activity name. For example, a first
     * value of a;b;c posts and a;b does not; an empty list posts nothing.
     */
    private static void reportPushActivity(ArrayList<String> values) {
        if (values.size() > 0) {
            String[] arrStr = values.get(0).split(";");
            if (arrStr != null
                    && arrStr.length >= 3
                    && !arrStr[2].equals("com.tencent.qqpimsecure.pushcore.ui.PActivity")) {
                SoftUseUploadController.reportStringParams(37819, false, values.toArray(new String[0]));
            }
        }
    }

    /**
     * Registers ForegroundTimeTracker with a report callback and caps the duration at 600 seconds.
     * On each report, the callback logs it, stores the current time as LASTTIME_OPEN_APP, posts
     * the values under the given config id, checks them for push activity and triggers an upload.
     * It then records the launcher alias, notifies SyncDelegate of the login state (only in the
     * process with the fixed name) and runs the once and usage reporters.
     */
    private static void startStatReport(Context baseContext) {
        report.UsageReporter statReportCallback = new report.UsageReporter() {
            @Override
            public void onReport(int config_id, ArrayList<String> values) {
                FileLog.logInfo("AppInitializer", "reportString" + config_id + " strValues" + values.toString());
                SharedPrefsSettings.getInstance().putLong("LASTTIME_OPEN_APP", System.currentTimeMillis());
                SoftUseUploadController.reportStringParams(config_id, false, values.toArray(new String[0]));
                reportPushActivity(values);
                SoftUseUploadManager.triggerUpload();

                LauncherAliasManager.getInstance().recordCurShowAlias();
                if (StringUtil.nullToEmpty(ProcessNameUtil.getCurrentProcessName()).equals("com.tencent.qqpim")) {
                    SyncDelegate.notifyEnabled(AccountInfo2.getInstance().isLogined());
                }
                OnceStatReporter.reportOnce();

                UsageReporter.reportUsages(values);
            }
        };
        ForegroundTimeTracker reporter = ForegroundTimeTracker.getInstance(ProcessInfo2.getAppContext(), statReportCallback);
        ForegroundTimeTracker.setMaxDurationSeconds(600);
        reporter.register();

    }

    /**
     * Runs consent-dependent setup once per process. Only the flag test and set are under the
     * class lock and the work runs outside it, so a second caller returns at once even while the
     * first is still running. The GUID callback is the same as the one in initApplication, so a
     * process that reaches both registers it twice. Push, the file module, Flutter and
     * notifications are main-process steps; the rest run in the caller's process.
     */
    public static void initPrivacyModules(final Application baseContext, final boolean isBelnoNorMainProcess) {
        synchronized (AppInitializer.class) {
            if (privacyInitialized) {
                return;
            }
            privacyInitialized = true;
        }
        FileLog.logInfo("AppInitializer", "initPrivacyRelatedModules");
        SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
            @Override
            public void onGuid(String s) {
                String channel = DeviceInfoFacade.getChannel();
                String deviceId = DeviceInfoFacade.getVersionName(
                        AppContext.context);
                String appVersion = ConfigFacade.getSyncedText();
                int patchVersion = 0;


                try {
                    patchVersion = Integer.parseInt(VersionHelper.getPatchedVersion());
                } catch (Exception e) {
                    FileLog.logError("AppInitializer", e.toString());
                }

                if (PrivacyDialogActivity.hasAllowed()) {
                    TuringIdHelper.initTuringSdk(ProcessInfo2.getAppContext(), channel, deviceId, appVersion, patchVersion, s);
                }
                OaidProvider.setInitialized(true);
                SharkNetworkManager.getInstance().resetGuid();
            }
        });
        // The SDK layer is initialised before QbSdk is told not to read the Android id, device id
        // or subscriber id.
        SdkInitFactory.getISdkInitMgr().initSdk(AppContext.context);
        QbSdk.canGetAndroidId(false);
        QbSdk.canGetDeviceId(false);
        QbSdk.canGetSubscriberId(false);
        SplashJumpRegistrar.init();
        ServiceRegistry.getInstance().getService(BannerView2.class).init();

        // Glide's singleton is created here with ProxyManager's context.
        com.bumptech.glide.Glide.get(ProxyManager.getContext());

        // Crash reporting is set up here, inside the consent-gated setup, with true passed
        // whatever process this is.
        initCrashReport(true);

        if (isBelnoNorMainProcess) {
            initPermissionAdapter();
            initBackgroundModule(baseContext);
        }

        // Commands 4144 and 4129, the uninstall daemon start, recommended apps, clean rules, local
        // software loading and task 107 are sent in every process.
        BgCmdAccessor.sendCommandWithParam(4144, null);

        BackgroundServiceClient.getInstance().startUninstallDaemon2(false);
        BgCmdAccessor.sendCommandWithParam(4129, null);

        RecommendAppManager.getInstance().loadRecommendApps();

        RubbishCleaner.getInstance().updateCleanRule(false);
        BackgroundServiceClient.getInstance().requestLoadLocalSoft2();
        BgCmdAccessor.sendTask(107, null);


        // Startup tasks are scheduled only when KY_N_R_NV_W is true; it reads as false when unset.
        if (SharedPrefsSettings.getInstance().getBoolean("KY_N_R_NV_W", false)) {
            StartupTasks.scheduleStartupTasks();
        }
        BackgroundServiceClient.getInstance().reqLoadUpdateLocalSoft2();

        Log.e("AppInit1111", "" + MainThread2.isMainThread());

        if (isBelnoNorMainProcess) {
            // Push is initialised before the file module, whose scan end triggers push event
            // 30013.
            PushManager.init(baseContext);

            initFileModule(baseContext);
            PushConditionHelper.runWelteLorCondition();

            PushConditionHelper.runSoftUpdateScanCondition();
            PushConditionHelper.runSmsAndStorageScanCondition();

            // The contact and call-log scan conditions are skipped when PermissionCheckLimit says
            // not to check.
            if (!PermissionCheckLimit.shouldNotCheckAndRunLimit()) {
                PushConditionHelper.runContactSumScanCondition();
                PushConditionHelper.runCallLogScanCondition();
            }

            PushConditionHelper.runVipScanCondition();
            PushManager.triggerEvent(30020);
            PushManager.triggerEvent(30021);
            PushManager.triggerEvent(30022);
            PushManager.triggerEvent(30009);
        }

        GoldManager.getInstance().initForDefault();

        initPinYinSignature();

        if (isBelnoNorMainProcess) {
            NewMarkHelper.getInstance().init();

            // 37725 is posted only when H_U_C_I (false when unset) and S_C_I_F_W (true when unset)
            // are both true; otherwise 37726 is posted.
            boolean isLocked = SharedPrefsSettings.getInstance().getBoolean("H_U_C_I", false);
            boolean isLockWifiWorked = SharedPrefsSettings.getInstance().getBoolean("S_C_I_F_W", true);

            if (isLocked && isLockWifiWorked) {
                SoftUseUploadController.reportCount(37725, false);
            } else {
                SoftUseUploadController.reportCount(37726, false);
            }
            initFlutter(baseContext);
        }

        if (isBelnoNorMainProcess) {
            NotificationController.getInstance().requestRefresh();
        }
        // K_P_N_E reads as true when unset, so a fresh install posts 37861.
        if (SharedPrefsSettings.getInstance().getBoolean("K_P_N_E", true)) {
            SoftUseUploadController.reportCount(37861, false);
        } else {
            SoftUseUploadController.reportCount(37862, false);
        }
    }

    /**
     * Configures the login flow: the login fragment, an exit action that reopens the home screen,
     * LoginJumpCallback as the jump handler, and a listener. When sync verification finishes, the
     * listener sends its task ids as one batch, then resets and reloads the gold score. openUrl
     * launches through the ActivityLauncher service. getLoginTasks returns two steps, the sales
     * step first and then the FendeVio task, both given the same callback.
     */
    private static void initLoginCallbacks() {
        LoginConfig.setLoginFragmentName(NewUserAndLoginFragment.class.getName());
        LoginConfig.setExitAction(() -> {
            startHomeActivity();
        });
        LoginConfig.setJumpHandler(new LoginJumpCallback());
        LoginConfig.setLoginListener(new LoginConfig.LoginListener() {
            @Override
            public void onSyncVerifyLoginFinish() {
                FileLog.logInfo("LoginInit", "onSyncVerifyLoginFinish");
                List<Integer> taskIds = new ArrayList<>();
                taskIds.add(Integer.valueOf(68));
                taskIds.add(Integer.valueOf(69));
                taskIds.add(Integer.valueOf(70));
                taskIds.add(Integer.valueOf(71));
                taskIds.add(Integer.valueOf(72));

                taskIds.add(Integer.valueOf(73));

                taskIds.add(Integer.valueOf(82));
                taskIds.add(Integer.valueOf(84));
                taskIds.add(Integer.valueOf(86));
                taskIds.add(Integer.valueOf(85));
                taskIds.add(Integer.valueOf(87));

                taskIds.add(Integer.valueOf(97));
                taskIds.add(Integer.valueOf(87));
                taskIds.add(Integer.valueOf(100));
                taskIds.add(Integer.valueOf(111));
                taskIds.add(Integer.valueOf(112));
                BgCmdAccessor.sendTasks(taskIds, null);
                GoldScoreManager.getInstance().reset();
                GoldScoreManager.getInstance().loadData(null);
            }

            @Override
            public void openUrl(String url) {
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                ServiceRegistry.getInstance().getService(ActivityLauncher.class).launch(AppContext.context, bundle);
            }

            @Override
            public List<LoginStep> getLoginTasks(final SalesInitCallback callback) {
                FileLog.logInfo("LoginInit", "getLoginTask");
                List<LoginStep> tasks = new ArrayList<>();
                tasks.add(new SalesInitializer(callback));
                tasks.add(new FendeVioCallbackTask(callback));
                return tasks;
            }

        });
    }

    /**
     * The home activity is started from the application context, which on Android needs
     * FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP drops activities above an existing home instance, and
     * EXTRA_EXIT_APP is set true.
     */
    private static void startHomeActivity() {
        Intent intent = new Intent(AppContext.context, BelnoNorHomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(BelnoNorHomeActivity.EXTRA_EXIT_APP, true);
        AppContext.context.startActivity(intent);
    }

    /**
     * Looks for any user data in a chain and posts 37970 as soon as some is found; logged out or
     * offline posts 37972 at once. Otherwise the order is cloud storage used, cloud software
     * count, cloud contact count, then local phone plus SIM contacts, and a zero or a failure
     * moves to the next step. If nothing is found at the end, or the local query does not report
     * what == 1, 37971 is posted.
     */
    private static void checkVipStatus(Application context) {
        if (AccountInfo2.getInstance().isLogined() && NetworkChecker.isNetworkAvailable(context)) {
            StorageManager2.getInstance().refreshStorageInfo(new StorageManager2.StorageCallback() {
                @Override
                public void result(StorageInfo storageInfo) {
                    // A null info and 0 bytes used both move on to the software count.
                    if (storageInfo != null && storageInfo.currentStorage > 0L) {
                        SoftUseUploadController.reportCount(37970, false);
                    } else {
                        ContactCache.getInstance().getCloudSoftwareNum(new ContactCache.CloudSoftwareNumCallback() {
                            @Override
                            public void onNumGot(int cloudContactNum) {
                                if (cloudContactNum > 0) {
                                    SoftUseUploadController.reportCount(37970, false);
                                } else {
                                    queryCloudContactNum();
                                }
                            }

                            @Override
                            public void onFail6() {
                                queryCloudContactNum();
                            }

                        });
                    }
                }
            });
        } else {
            SoftUseUploadController.reportCount(37972, false);
        }
    }

    private static void queryCloudContactNum() {
        ContactCache.getInstance().getCloudContactNum(new ContactCache.CloudNumCallback() {
            @Override
            public void onCloudContactNumGot(int num) {
                if (num > 0) {
                    SoftUseUploadController.reportCount(37970, false);
                } else {
                    queryLocalRecordNum();
                }
            }

            @Override
            public void onFail() {
                queryLocalRecordNum();
            }
        }, false);
    }

    private static void queryLocalRecordNum() {
        SimContactChecker checkSimContactMgr = new SimContactChecker(new IGetRecordNumObserver() {

            @Override
            public void getRecordNumFinished(Message msg) {
                // Only what == 1 leads to the phone plus SIM count check, which reads both counts
                // from SimContactChecker's static getters; any other what posts 37971.
                if (msg.what == 1) {
                    if (SimContactChecker.getPhoneContactNum() + SimContactChecker.getSimContactNum() > 0) {
                        SoftUseUploadController.reportCount(37970, false);
                    } else {
                        SoftUseUploadController.reportCount(37971, false);
                    }
                } else {
                    SoftUseUploadController.reportCount(37971, false);
                }
            }
        });
        checkSimContactMgr.query();
    }

    private static void doNothing() {
    }
}
