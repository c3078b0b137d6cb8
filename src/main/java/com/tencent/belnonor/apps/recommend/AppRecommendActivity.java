/*
 * Hosts a topic screen. It reads a TopicInfo and an entry scene from its Intent, titles the top
 * bar, and puts a card, list or grid fragment, chosen by topic.layoutType, into the rcmd_fragment
 * container. Every fragment gets the same AppActionListener. Through it a fragment asks the
 * activity to start or pause downloads, open or install an app, report user actions, swap
 * fragments, post work to the main thread and change the title. Listener methods that return an
 * int give 0 on success and a nonzero code on failure, and most of them do nothing once the
 * activity is finishing. The topic and scene set in onCreate feed every download item and report
 * built here.
 */
package com.tencent.belnonor.apps.recommend;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import account.AccountApiProvider;
import app.AppContext;
import app.device.ConfigFacade;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import recommend.callback.AppActionListener;
import network.NetworkChecker;
import operation.OperationReporter;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import app.util3.StringSanitizer;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.recommend.object.TopicInfo;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.ui.base.activity.PimBaseFragmentActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表UI（专题）
 */
public class AppRecommendActivity extends PimBaseFragmentActivity {

    /**
     * Intent extra keys, each prefixed with the class's simple name; jump2Me writes them and
     * onCreate reads them back.
     */
    public static final String EXTRAS_TOPIC = AppRecommendActivity.class.getSimpleName() + "_extras_topic";
    public static final String EXTRAS_FROM = AppRecommendActivity.class.getSimpleName() + "_extras_from";

    /**
     * 全局唯一操作接口
     */
    private AppActionListener listener = new AppActionListener() {

        // Starts, pauses or redirects a download for one recommended app, taking the first case
        // that applies. A null item or app gives 65537. updateViaMarket true pauses the existing
        // task. A Google Play build opens a market search. Otherwise the app is queued in
        // DownloadCenter after network and certificate checks. Storage failures map to 65539
        // (storage unavailable) and 65538 (insufficient space); success returns 0.
        @Override
        public int addTask(RcmReportItem item, boolean updateViaMarket) {
            // 准备UI操作对象数据
            if (item == null || item.getApp() == null) {
                return 65537;
            }

            RcmAppInfo app = item.getApp();

            // 暂停下载
            if (updateViaMarket) {
                SoftUseUploadController.reportCount(30767, false);
                // The task is found by the item's APK file name, the same name updateTask and
                // removeTask join to the download directory.
                List<String> itemIdList = new ArrayList<String>();
                itemIdList.add(item.getApkFileName());
                DownloadCenter.getInstance().pauseTasks(null, itemIdList);
                return 0;
            }

            // When ConfigFacade.isGooglePlay() is true, a market search by package name replaces the
            // whole download path below.
            boolean isGooglePlay = ConfigFacade.isGooglePlay();

            // 跳转应用市场
            if (isGooglePlay) {
                SoftUseUploadController.reportCount(31185, false);

                // Returns 0 only if the market search could be launched.
                boolean isSuccess = MarketLauncher.launchMarketSearch(AppRecommendActivity.this, app.packageName);
                return isSuccess ? 0 : 65537;
            }

            // 以下安装步骤
            try {
                // 网络判断
                boolean isNetWorkAvailable = NetworkChecker.isNetworkAvailable(AppContext.context);
                // Without a network nothing is queued; the user sees a toast and the caller gets
                // 65537.
                if (!isNetWorkAvailable) {
                    ToastUtil.showToast(getResources().getString(R.string.synccontact_network_tips), Toast.LENGTH_SHORT);
                    SoftUseUploadController.reportCount(31184, false);
                    return 65537;
                }

                // 下载来源于专题
                List<DownloadItem> appList = new ArrayList<DownloadItem>();
                DownloadItem item2Add = createDownloadItem(app, item.getPosition(), item.getStyle());
                // An item with no certificate signature is refused before queuing; the report
                // carries account, package and version so the refusal can be traced.
                if (TextUtils.isEmpty(item2Add.certMd5)) {
                    SoftUseUploadController.reportCountWithParam(30772, "topic;" + AccountApiProvider.getAccount().getAccount() + ";" + item2Add.packageName + ";" + item2Add.versionName + ";" + item2Add.versionCode, false);
                    return 65537;
                }

                // wifiOnly is true only when the connection at queue time is Wi-Fi.
                item2Add.wifiOnly = NetworkUtil.getNetworkType() == NetworkType.WIFI;
                appList.add(item2Add);

                // 非WiFi网络下提示流量
                if (!item2Add.wifiOnly) {
                    // On a non-Wi-Fi connection the user is warned of the data cost, with fileSize
                    // shown as a human-readable size. The toast goes through cancelTask, which
                    // posts it to the main handler.
                    String wording = getResources().getString(R.string.obterel_download_under_gprs_wording, Formatter.formatFileSize(AppRecommendActivity.this, app.fileSize));
                    cancelTask(wording);
                }

                // 进入下载中心
                DownloadCenter.getInstance().retryAddDownloadTasks(appList);
            } catch (StorageUnavailableException e1) {
                SoftUseUploadController.reportCount(31186, false);
                e1.printStackTrace();
                return 65539;
            } catch (InsufficientSpaceException e2) {
                SoftUseUploadController.reportCount(31187, false);
                e2.printStackTrace();
                return 65538;
            }

            return 0;
        }

        // Opens an installed app, or starts the package installer for a downloaded APK when
        // isInstalled is false. Any exception while building or starting the intent returns 65537.
        @Override
        public int updateTask(RcmReportItem item, boolean isInstalled) {
            // 准备数据
            if (item == null || item.getApp() == null) {
                return 65537;
            }

            RcmAppInfo app = item.getApp();
            if (isInstalled) {
                try {
                    Intent i = getPackageManager().getLaunchIntentForPackage(app.packageName);
                    startActivity(i);
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    return 65537;
                }
            } else {
                try {
                    // The APK is looked up at downloadDir/apkFileName, the same path removeTask
                    // passes to the install reports.
                    String filePathInAppBox = DownloadCenter.getInstance().getDownloadDir() + File.separator + item.getApkFileName();

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    File file = new File(filePathInAppBox);

                    // A missing, non-regular or zero-length file means there is nothing to
                    // install, so 65537 is returned before any activity starts.
                    if (!file.exists() || !file.isFile() || file.length() <= 0) {
                        return 65537;
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(AppContext.context, "com.tencent.belnonor.fileprovider", file);
                        intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                    } else {
                        intent.setDataAndType(Uri.parse("file://" + filePathInAppBox), "application/vnd.android.package-archive");
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 65537;
                }
                return 0;
            }
        }

        // Reports the user action stored on the item. The work is posted to the main handler, so
        // it is dropped while the activity is finishing. softFlag is app.md5 read as a number, or
        // -1 when it is not all digits.
        @Override
        public void removeTask(final RcmReportItem item) {
            // 准备行为上报数据
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    RcmReportItem.ReportAction action = item.getAction();
                    RcmAppInfo app = item.getApp();

                    // 进行行为上报
                    int softFlag = -1;

                    softFlag = parseDigits(app.md5, softFlag);

                    // INSTALL records the install start with the APK path, topic title and entry
                    // scene, launches the installer for that file, then sends the action's count
                    // with the built report.
                    if (action == RcmReportItem.ReportAction.INSTALL) {
                        String apkUsePath = DownloadCenter.getInstance().getDownloadDir() + File.separator + item.getApkFileName();

                        SoftInstallReportHelper.reportInstallBegin(app.packageName, app.versionName, softFlag, apkUsePath, DownloadScene.TOPIC, 3, 0, item.getPosition(),
                                item.getStyle(), downloadFrom, topic.title, app.appName, app.detailUrl, app.description, app.updateTime);

                        SoftInstallReportHelper.startInstallActivity(app.packageName, DownloadCenter.getInstance().getDownloadDir() + File.separator + item.getApkFileName());
                        SoftUseUploadController.reportCountWithParam(action.toInt(), item.buildReport(downloadFrom, topic), false);
                    } else if (action == RcmReportItem.ReportAction.PRE_DOWNLOAD) {
                        SoftUseUploadController.reportCount(action.toInt(), false);
                    } else if (action == RcmReportItem.ReportAction.CONTINUE) {
                        SoftUseUploadController.reportCount(action.toInt(), false);
                    } else {
                        // DOWNLOAD also logs a software add operation and three fixed counters,
                        // then an item whose first argument is 1; PRESENT logs an item whose first
                        // argument is 2. Every action reaching this branch, including any other
                        // value, ends with a count that carries the built report.
                        if (action == RcmReportItem.ReportAction.DOWNLOAD) {
                            BelnoNorOperationObject operationObject = new BelnoNorOperationObject();
                            operationObject.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                            operationObject.action = BelnoNorOperationObject.OperationAction.ADD;

                            OperationReporter.report(7, operationObject);
                            SoftUseUploadController.reportCount(30720, false);
                            SoftUseUploadController.reportCount(30970, false);
                            SoftUseUploadController.reportCount(30910, false);

                            ObteRelUsageReporter.addObteRelItemLegacy(1, 8, app.name, app.packageName, app.versionName,
                                    softFlag, app.apkUrl, true, false, app.fileSize, app.certSignature, app.appName, app.detailUrl, app.description, app.updateTime);
                        } else if (action == RcmReportItem.ReportAction.PRESENT){
                            ObteRelUsageReporter.addObteRelItemLegacy(2, 8, app.name, app.packageName, app.versionName,
                                    softFlag, app.apkUrl, true, false, app.fileSize, app.certSignature, app.appName, app.detailUrl, app.description, app.updateTime);
                        }

                        SoftUseUploadController.reportCountWithParam(action.toInt(), item.buildReport(downloadFrom, topic), false);
                    }
                }
            }, 0);
        }

        // Replaces the visible fragment; fragments use it to swap themselves for an error page.
        // Returns 65537 without changes when the activity is finishing.
        @Override
        public int addFragment(Fragment fragment, boolean addToBackStack) {
            if (isFinishing()) {
                return 65537;
            }

            showFragment(fragment, addToBackStack);
            return 0;
        }

        // Runs the runnable on the main looper. A delay of 0 or less posts it at once; otherwise
        // it is a delay in milliseconds. Returns 65537 and drops the runnable when the activity is
        // finishing.
        @Override
        public int postDelayed(Runnable runnable, int delayHintInMS) {
            if (isFinishing()) {
                return 65537;
            }

            // 延迟一定时间
            if (delayHintInMS <= 0) {
                handler.post(runnable);
            } else {
                handler.postDelayed(runnable, delayHintInMS);
            }

            return 0;
        }

        // Sets the top bar title to hint, or to an empty title when hint is null or empty.
        @Override
        public int queryStatus(String hint) {
            if (isFinishing()) {
                return 65537;
            }

            hint = TextUtils.isEmpty(hint) ? "" : hint;
            topBar.setTitleText(hint);
            return 0;
        }

        // Shows text as a short toast on the main thread; since it goes through postDelayed,
        // nothing shows once the activity is finishing.
        @Override
        public void cancelTask(final String text) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(text, Toast.LENGTH_SHORT);
                }
            }, 0);
        }
    };

    /**
     * message handler
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 专题
     */
    private TopicInfo topic;

    /**
     * 下载来源
     */
    private ObterelEntryScene downloadFrom;

    /**
     * UI
     */
    private AndroidLTopbar topBar;

    /**
     * 外部方法入口
     */
    public static void jump2Me(Context context, TopicInfo topic, ObterelEntryScene from) {
        // Entry point for other screens. A null topic or scene makes the call a no-op; the topic
        // travels as a Parcelable and the scene as its int form.
        if (topic == null || from == null) {
            return;
        }

        Intent intent = new Intent(context, AppRecommendActivity.class);
        intent.putExtra(EXTRAS_TOPIC, (Parcelable) topic);
        intent.putExtra(EXTRAS_FROM, from.toInt());
        context.startActivity(intent);
    }

    /**
     * Order matters here: the window feature must be requested before setContentView, and topic
     * must be read before the title and the fragment choice use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        SoftUseUploadController.reportCount(30911, false);

        Intent intent = getIntent();

        // Without a topic there is nothing to show, so the activity closes at once. A missing
        // scene falls back to ObterelEntryScene.DEFAULT.
        if (intent == null || intent.getParcelableExtra(EXTRAS_TOPIC) == null) {
            finish();
            return;
        } else {
            topic = intent.getParcelableExtra(EXTRAS_TOPIC);
            downloadFrom = ObterelEntryScene.fromInt(intent.getIntExtra(EXTRAS_FROM, ObterelEntryScene.DEFAULT));
        }

        setContentView(R.layout.layout_apprcmd_activity);
        topBar = (AndroidLTopbar) findViewById(R.id.rcmd_top_bar);
        topBar.setTitleText(topic.name);
        topBar.setBackgroundTransparent(false);
        topBar.setTitleVisible(true);
        topBar.setLeftImageViewVisible(true);
        // The back button closes the activity; the isFinishing check skips a second finish on
        // repeated taps.
        topBar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing()) {
                    return;
                }

                finish();
            }
        }, R.drawable.pimui_back_def_white);

        try {
            // Loads the AsyncTask class here on the main thread, before any fragment starts its
            // LoadTask; a failure is only logged.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            ignore.printStackTrace();
        }

        // layoutType 8, 2 and 4 pick the card, list and grid fragments; any other value falls back
        // to the card fragment.
        switch (topic.layoutType) {
            case 8:   // show card topic
                showFragment(AppRecommendCardFragment.newInstance(topic, listener), false);
                break;
            case 2:   // show list topic
                showFragment(AppRecommendListFragment.newInstance(topic, listener), false);
                break;
            case 4:   // show grid topic
                showFragment(AppRecommendGridFragment.newInstance(topic, listener), false);
                break;
            default:
                showFragment(AppRecommendCardFragment.newInstance(topic, listener), false);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 展示相应的Fragment
     */
    private void showFragment(Fragment fragment, boolean addToBackStack) {
        // Each call replaces whatever sits in rcmd_fragment. With addToBackStack the entry is
        // named after the fragment class, so Back restores the previous fragment.
        // commitAllowingStateLoss lets the commit go ahead after state has been saved, though that
        // change may then be lost on restore.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.rcmd_fragment, fragment);
        if (addToBackStack) {
            fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName());
        }
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 推荐模块数据项目转为下载模块数据项目
     */
    private DownloadItem createDownloadItem(RcmAppInfo appInfo, int displayPosition, RcmReportItem.DisplayStyle displayStyle) {
        // Maps a recommendation entry to a download task tagged with the TOPIC scene, the display
        // position and style, and the current topic's title, so topic must already be set.
        DownloadItem downloadItem = new DownloadItem();

        // apkMd5 holds a sanitised file name, not a hash: packageName "com.example.app" with
        // versionName "2.1" gives "com.example.app2.1.apk" before StringSanitizer runs.
        downloadItem.apkMd5 = StringSanitizer.sanitizeName(appInfo.packageName + appInfo.versionName + ".apk");

        downloadItem.fileSize = appInfo.fileSize;
        downloadItem.appName = appInfo.name;
        downloadItem.packageName = appInfo.packageName;
        downloadItem.certMd5 = appInfo.certSignature;
        downloadItem.tags = appInfo.permissions;
        downloadItem.downloadUrl = appInfo.downloadUrl;
        // Only versionCode 1 counts as a fresh install; for example 1 gives isUpdate false and 5
        // gives true.
        if (appInfo.versionCode != 1) {
            downloadItem.isUpdate = true;
        } else {
            downloadItem.isUpdate = false;
        }
        downloadItem.retryCount = appInfo.retryCount;
        downloadItem.autoInstall = true;
        downloadItem.isSilent = false;
        // versionCode comes from appInfo.md5 when that is all digits, else 0; for example "302"
        // gives 302 and "ab12" gives 0.
        downloadItem.versionCode = parseDigits(appInfo.md5, 0);
        downloadItem.versionName = appInfo.versionName;
        // This assignment comes after the earlier one, so apkUrl is the downloadUrl the task
        // keeps.
        downloadItem.downloadUrl = appInfo.apkUrl;

        downloadItem.position = displayPosition;
        downloadItem.viewStyle = displayStyle;
        downloadItem.pageTitle = topic.title;
        downloadItem.viewStyle = displayStyle;
        downloadItem.scene = DownloadScene.TOPIC;
        downloadItem.appName = appInfo.appName;
        downloadItem.salesId = appInfo.detailUrl;
        downloadItem.description = appInfo.description;
        downloadItem.reportInfo = appInfo.updateTime;
        return downloadItem;
    }

    /**
     * Parses a non-negative decimal string. It returns fallback for null, empty or non-digit text
     * and for values above Integer.MAX_VALUE. For example "42" gives 42, and "-5" gives fallback
     * because the minus sign is not a digit. "99999999999" passes the digit check but overflows,
     * so the NumberFormatException path returns fallback.
     */
    private static int parseDigits(String text, int fallback) {
        if (TextUtils.isEmpty(text) || !TextUtils.isDigitsOnly(text)) {
            return fallback;
        }
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
