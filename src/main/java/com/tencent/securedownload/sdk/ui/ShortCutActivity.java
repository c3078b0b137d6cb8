/*
 * Shows a full-screen page for one app shortcut and drives that app's download, verification,
 * install and launch from it. The shortcut description file named by the launching intent is
 * parsed into a ShortCutInfo, which supplies the page text, icon, download rules and expected MD5
 * and size. Button clicks go through handleDownloadClick; download events come back through
 * handleDownloadStatus and update progressMap, which covers every package seen in this activity,
 * while only the shown package's events change the button. Later intents can switch the shown
 * package, and progressMap, pendingPackages and pendingShortcuts keep each package's state across
 * those switches. A PACKAGE_ADDED receiver and isAppInstalled trigger cleanDownloadDir once an app
 * is present.
 */
package com.tencent.securedownload.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import util.DensityUtil;
import com.tencent.tccsync.TccTeaEncryptDecrypt;
import com.tencent.wscl.wslib.platform.BitmapDecoder;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import bratetec.AppContextHolder;
import app.util.Md5Utils;
import com.tencent.securedownload.sdk.common.CommonConfig;
import com.tencent.securedownload.sdk.common.asset.AssetImageLoader;
import com.tencent.securedownload.sdk.download2.ShortCutCreator;
import com.tencent.securedownload.sdk.model.ShortCutInfo;
import com.tencent.securedownload.sdk.task.SoftUseController;
import com.tencent.securedownload.sdk.task.usage.SoftwareUseInfoUploadHelp;
import com.tencent.securedownload.sdk.util.PreferenceStore;
import com.tencent.securedownload.sdk.util.ReportBuilder;
import com.tencent.wscl.wslib.codec.Base64Codec;
import core.DefaultInstallPolicy;
import core.DefaultStoragePath;
import core.DownloadTaskManager;
import download.DownloadInfo;
import download.DownloadListener;
import download.InstallCallback;
import com.tencent.qqpim.apps.obterel.download.exception.DownloadException;
import install.InstallPolicy;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.securedownload.sdk.model.ReportRequest;

/**
 * The static helpers take the activity as a parameter and work on its package-private fields, so
 * they and the listener and runnable classes built here share this instance's state.
 */
public class ShortCutActivity extends Activity {
    /**
     * Registered in onCreate only when the shortcut file loads, so onDestroy checks it for null
     * before unregistering.
     */
    private InstallBroadcastReceiver installReceiver;
    Context context;
    Activity hostActivity;
    private ImageView iconView;
    private TextView titleView;
    private TextView contentView;
    DownloadButton downloadButton;
    ShortCutInfo shortcutInfo;
    private String shortcutUri;
    String packageName;
    private Dialog cancelDialog;
    DownloadTaskManager downloadTaskManager;
    /**
     * Stays null unless something outside this file assigns it; the install receiver only calls it
     * when it is set.
     */
    InstallCallback installCallback = null;

    /** Download progress per package name. */
    final HashMap<String, DownloadProgress> progressMap = new HashMap<String, DownloadProgress>();

    /** Package names whose shortcut has already been opened. */
    final ArrayList<String> pendingPackages = new ArrayList<String>();

    /** Shortcut info and description file path per package name. */
    final HashMap<String, PendingShortcut> pendingShortcuts = new HashMap<String, PendingShortcut>();

    /**
     * Listener bound to this activity for download status events.
     */
    DownloadListener statusListener = new DownloadStatusListener(this);

    /**
     * Handler bound to this activity, created on the thread that constructs the activity.
     */
    final Handler uiHandler = new UiHandler(this);

    /**
     * With no network, only shows a dialog whose positive button opens network settings; nothing
     * is downloaded or reported in that case.
     */
    static void handleDownloadClick(ShortCutActivity activity) {
        if (!NetworkUtil.isNetworkAvailable()) {
            AlertParams dialogConfig = new AlertParams(activity);
            dialogConfig.title = "\u6e29\u99a8\u63d0\u793a";
            dialogConfig.message = "\u7f51\u7edc\u9519\u8bef\uff0c\u8bf7\u68c0\u67e5";
            dialogConfig.singleButton = true;
            dialogConfig.positiveText = "\u67e5\u770b\u7f51\u7edc\u8bbe\u7f6e";
            dialogConfig.positiveListener = new OpenNetworkSettingsListener(activity);
            Dialog dialog = new CustomAlertDialog(activity.context, dialogConfig);
            if (activity != null && !activity.isFinishing()) {
                dialog.show();
            }
        } else {
            // The button stays disabled until a later branch or a download event re-enables it,
            // which blocks a second click while the request, reports and checks run.
            activity.downloadButton.setEnabled(false);
            activity.startDownloadTask(ReportBuilder.buildRequestInfo(activity.context,
                    "CLIENT_CLICK_DOWNLOAD", activity.shortcutInfo.ruleId,
                    activity.shortcutInfo.packageName, null));
            activity.reportStat(255008, activity.shortcutInfo.ruleId,
                    activity.shortcutInfo.packageName);
            // Without both an app name and a URL there is nothing to launch or fetch, so the
            // button is just re-enabled.
            if (!TextUtils.isEmpty(activity.shortcutInfo.appName)
                    && !TextUtils.isEmpty(activity.shortcutInfo.url)) {
                // Calling isAppInstalled also runs cleanDownloadDir for the shown package when the
                // app has a launch intent.
                if (activity.isAppInstalled(activity.packageName)) {
                    SoftUseController.report(255034, ReportBuilder.buildStatLine(activity, 255034,
                            activity.shortcutInfo.ruleId, activity.shortcutInfo.packageName));
                    activity.startActivity(activity.getPackageManager()
                            .getLaunchIntentForPackage(activity.packageName));
                    activity.downloadButton.setEnabled(true);
                } else {
                    // An already downloaded file is reused if its MD5 and size match
                    String savePath = activity.getSavePath();
                    File file;
                    boolean fileValid;
                    // The file path is getSavePath, the save directory plus the app name, so a
                    // file from an earlier download of the same app is found again here.
                    if (!TextUtils.isEmpty(savePath) && (file = new File(savePath)).exists()) {
                        String fileMd5 = Md5Utils.md5HexOfFile(file.getPath());
                        // Both digests must be present, match ignoring case and the file length
                        // must equal the expected size; for example a matching MD5 with 1000 bytes
                        // on disk against fileSize 1024 still counts as invalid and starts a fresh
                        // download.
                        fileValid = fileMd5 != null && activity.shortcutInfo.fileMd5 != null
                                && fileMd5.equalsIgnoreCase(activity.shortcutInfo.fileMd5)
                                && activity.shortcutInfo.fileSize == file.length();
                    } else {
                        fileValid = false;
                    }
                    if (fileValid) {
                        SoftUseController.report(255030, ReportBuilder.buildStatLine(activity, 255030,
                                activity.shortcutInfo.ruleId, activity.shortcutInfo.packageName));
                        // A valid file with no progress entry gets a SUCCESS entry at 100 percent,
                        // so later intents for this package restore the downloaded state instead
                        // of starting over.
                        if (activity.progressMap.get(activity.packageName) != null) {
                            SoftUseController.report(255028, ReportBuilder.buildStatLine(activity, 255028,
                                    activity.shortcutInfo.ruleId, activity.shortcutInfo.packageName));
                        } else {
                            DownloadProgress progress = new DownloadProgress();
                            progress.state = DownloadProgress.TaskState.SUCCESS;
                            progress.filePath = activity.getSavePath();
                            progress.percent = 100;
                            activity.progressMap.put(activity.packageName, progress);
                        }
                        // Sets a fixed button label before the install thread starts.
                        activity.downloadButton.setButtonText("\u6b63\u5728\u5b89\u88c5");
                        InstallPolicy installPolicy = new DefaultInstallPolicy();
                        // Root is not requested here; hasRootPermission then only reports whether
                        // root is already available.
                        installPolicy.setAskForRoot(false);
                        // Root install is used only when the shortcut asks for auto install and
                        // root is available; otherwise the non-root install path runs, with a
                        // different stat id reported for each case.
                        if (activity.shortcutInfo.isAutoInstallAfterDownload
                                && installPolicy.hasRootPermission()) {
                            SoftUseController.report(255019, ReportBuilder.buildStatLine(activity, 255019,
                                    activity.shortcutInfo.ruleId, activity.shortcutInfo.packageName));
                            activity.startInstall(true, activity.shortcutInfo.packageName,
                                    activity.getSavePath(), activity.shortcutInfo.isStartAfterInstall);
                        } else {
                            SoftUseController.report(255020, ReportBuilder.buildStatLine(activity, 255020,
                                    activity.shortcutInfo.ruleId, activity.shortcutInfo.packageName));
                            activity.startInstall(false, activity.shortcutInfo.packageName,
                                    activity.getSavePath(), activity.shortcutInfo.isStartAfterInstall);
                        }
                    } else {
                        // Puts the button in loading mode at 0 percent; handleDownloadStatus then
                        // moves the bar as STATUS_PROCESS events arrive.
                        activity.downloadButton.setLoading();
                        activity.downloadButton.setProgress(0);
                        activity.downloadButton.setButtonText("\u6b63\u5728\u4e0b\u8f7d");
                        SoftUseController.report(255029, ReportBuilder.buildStatLine(activity, 255029,
                                activity.shortcutInfo.ruleId, activity.shortcutInfo.packageName));
                        // The download starts on a new thread so this click handler returns to the
                        // UI thread at once.
                        new Thread(new StartDownloadRunnable(activity)).start();
                    }
                }
            } else {
                // Re-enables the button because nothing could be started without the app name and
                // URL.
                activity.downloadButton.setEnabled(true);
            }
        }
    }

    /**
     * Launches the package through the host activity's package manager; any exception, such as a
     * package with no launch intent, is caught and the call does nothing.
     */
    static void startApp(ShortCutActivity activity, String packageName) {
        try {
            activity.startActivity(activity.hostActivity.getPackageManager()
                    .getLaunchIntentForPackage(packageName));
        } catch (Exception e) {
            new StringBuilder("startApp ").append(packageName).append(" e = ")
                    .append(e.toString());
        }
    }

    /**
     * Updates progressMap for any package in the event, but changes the button only when the
     * event's package matches the shown one, or for finish and failure events with no package
     * name.
     */
    static void handleDownloadStatus(ShortCutActivity activity, DownloadInfo info) {
        if (info.status == DownloadInfo.Status.STATUS_PROCESS.toInt()) {
            // A zero total size is skipped, which avoids dividing by zero and leaves the stored
            // percent as it was.
            if (info.totalSize != 0L) {
                DownloadProgress progress = activity.progressMap.get(info.packageName);
                if (progress == null) {
                    progress = new DownloadProgress();
                    activity.progressMap.put(info.packageName, progress);
                }
                // Integer percent from the byte counts; for example 512 of 2048 bytes gives 51200
                // / 2048 = 25, and the multiply is done in long so large sizes don't overflow int.
                progress.percent = (int) (info.downloadedSize * 100L / info.totalSize);
                progress.state = DownloadProgress.TaskState.DOWNLOADING;
                int percent = (int) (info.downloadedSize * 100L / info.totalSize);
                // Progress for other packages is only stored, so switching back to them through
                // onNewIntent can restore their bar.
                if (activity.packageName.equalsIgnoreCase(info.packageName)) {
                    activity.downloadButton.setProgress(percent);
                }
            }
        } else if (info.status == DownloadInfo.Status.STATUS_SINGLE_FINSH.toInt()) {
            DownloadProgress progress = activity.progressMap.get(info.packageName);
            if (progress == null) {
                progress = new DownloadProgress();
                activity.progressMap.put(info.packageName, progress);
            }
            progress.state = DownloadProgress.TaskState.SUCCESS;
            progress.filePath = info.savePath;
            // A finish event with no package name is treated as belonging to the shown package and
            // goes on to verification and install.
            if (info.packageName != null && info.packageName.equalsIgnoreCase(activity.packageName)
                    || info.packageName == null) {
                activity.handleDownloadedFile(info.savePath);
            }
        } else if (info.status == DownloadInfo.Status.STATUS_SINGLE_FAILED.toInt()) {
            DownloadProgress progress = activity.progressMap.get(info.packageName);
            if (progress == null) {
                progress = new DownloadProgress();
                activity.progressMap.put(info.packageName, progress);
            }
            progress.state = DownloadProgress.TaskState.FAIL;
            // On failure the button returns to normal with a retry label, so the next click reruns
            // handleDownloadClick.
            if (info.packageName == null || info.packageName.equalsIgnoreCase(activity.packageName)) {
                activity.downloadButton.setNormal();
                activity.downloadButton.setButtonText("\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u65b0\u4e0b\u8f7d");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any setContentView call, which buildLayout makes later.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        boolean debug = CommonConfig.debug;
        context = this;
        hostActivity = this;
        // Stores the application context in a static holder shared with other code in the program.
        AppContextHolder.context = getApplicationContext();
        Intent intent = getIntent();
        String packageName_temp = "";
        if (intent != null) {
            try {
                // Reads the "packagename" and "uri" extras; the uri is the path of the shortcut
                // description file that loadShortcutInfo parses.
                packageName_temp = intent.getStringExtra("packagename");
                this.packageName = packageName_temp;
                this.shortcutUri = intent.getStringExtra("uri");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // App already installed: launch it directly
            if (!TextUtils.isEmpty(packageName_temp)
                    && isAppInstalled(packageName_temp)) {
                // An app that is already installed is launched and this page closes without
                // building any layout or registering the receiver.
                Intent launchIntent = getPackageManager()
                        .getLaunchIntentForPackage(packageName_temp);
                startActivity(launchIntent);
                finish();
                return;
            }

            // If the description file is missing, unreadable or empty the activity finishes;
            // otherwise the package is recorded so onNewIntent won't resend its open request.
            if (loadShortcutInfo()) {
                pendingPackages.add(packageName);

                PendingShortcut pendingShortcut = new PendingShortcut();
                pendingShortcut.shortcutInfo = shortcutInfo;
                pendingShortcut.uri = this.shortcutUri;
                pendingShortcuts.put(this.packageName, pendingShortcut);

                // The usage sink is set before the first report so the open request and stat go
                // through it.
                SoftUseController.setSink(new SoftwareUseInfoUploadHelp());
                startDownloadTask(ReportBuilder.buildRequestInfo(context,
                        "CLIENT_OPEN_SHORTCUT", shortcutInfo.ruleId,
                        shortcutInfo.packageName, null));
                reportStat(255007, shortcutInfo.ruleId, shortcutInfo.packageName);
                buildLayout();

                // Watch for the app being installed
                installReceiver = new InstallBroadcastReceiver();
                // PACKAGE_ADDED broadcasts carry a "package:" data URI, so the filter must include
                // that data scheme to receive them.
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.intent.action.PACKAGE_ADDED");
                filter.addDataScheme("package");
                registerReceiver(installReceiver, filter);
            } else {
                finish();
            }
        }
    }

    /**
     * Builds the whole view tree in code and replaces any earlier content, which lets onNewIntent
     * call it again for a new package.
     */
    private void buildLayout() {
        LinearLayout layout = new LinearLayout(getApplicationContext(), null);
        layout.setBackgroundColor(0xFFEEEEEE);
        layout.setOrientation(LinearLayout.VERTICAL);
        setContentView(layout);

        // title and content
        LinearLayout titleContentLayout = new LinearLayout(
                getApplicationContext(), null);

        titleContentLayout.setOrientation(LinearLayout.VERTICAL);
        titleContentLayout.setBackgroundDrawable(AssetImageLoader
                .loadDrawable(this, "download/d_pic_download_app.png"));

        // title
        titleView = new TextView(context, null);
        titleView.setGravity(Gravity.LEFT | Gravity.TOP);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        titleView.setText(shortcutInfo.title);
        LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        int top = DensityUtil.dip2px(15);
        int right = DensityUtil.dip2px(15);
        int bottom = 0;
        int left = 0;
        // setMargins takes left, top, right, bottom, so the variable named right is passed as the
        // left margin; the title gets 15dp on its left and top.
        titleViewParams.setMargins(right, top, left, bottom);
        titleContentLayout.addView(titleView, titleViewParams);

        // icon
        LinearLayout iconLayout = new LinearLayout(getApplicationContext(),
                null);
        iconLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        iconView = new ImageView(getApplicationContext(), null);

        // The icon is read from the picturePath given in the description file and scaled to 72 by
        // 72 dp.
        byte[] bts = FileUtils.readFileBytes(shortcutInfo.picturePath);
        iconView.setImageDrawable(BitmapDecoder.toDrawable(bts));
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
                DensityUtil.dip2px(72), DensityUtil.dip2px(72));
        iconLayout.addView(iconView, iconLayoutParams);
        LinearLayout.LayoutParams iconLayoutParams2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1);
        titleContentLayout.addView(iconLayout, iconLayoutParams2);

        // content
        contentView = new TextView(context, null);
        contentView.setGravity(Gravity.CENTER_HORIZONTAL);
        contentView.setTextColor(Color.WHITE);
        contentView.setPadding(DensityUtil.dip2px(45), 0, DensityUtil.dip2px(45),
                DensityUtil.dip2px(38));
        contentView.setText(shortcutInfo.content);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        contentView.setLineSpacing(DensityUtil.dip2px(5), 1);
        LinearLayout.LayoutParams contentViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleContentLayout.addView(contentView, contentViewParams);

        LinearLayout.LayoutParams titleContentLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, 10);
        layout.addView(titleContentLayout, titleContentLayoutParams);

        // button
        RelativeLayout buttonLayout = new RelativeLayout(
                getApplicationContext(), null);
        buttonLayout.setBackgroundColor(0xFFFFFFFF);
        buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL
                | Gravity.CENTER_VERTICAL);
        // The button label comes from the description file; clicks reach handleDownloadClick
        // through DownloadButtonClickListener.
        downloadButton = new DownloadButton(context, null);
        downloadButton.setButtonText(shortcutInfo.button);
        downloadButton.setOnClickListener(new DownloadButtonClickListener(this));
        buttonLayout.addView(downloadButton);
        // The title area and the button area share the vertical layout by weight, 10 for the first
        // and 22 for the second.
        LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT, 22);
        layout.addView(buttonLayout, buttonLayoutParams);
    }

    /**
     * Runs on return from another screen, such as an installer, so a newly installed app switches
     * the button to a fixed label and normal state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isAppInstalled(packageName)) {
            downloadButton.setButtonText("\u7acb\u5373\u6253\u5f00");
            downloadButton.setNormal();
        }
    }

    /**
     * Handles a new shortcut intent arriving while this activity is alive; a different package
     * replaces the shown one while the per-package maps keep their entries.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String packageName_new = "";
        String uri_new = "";
        try {
            packageName_new = intent.getStringExtra("packagename");
            uri_new = intent.getStringExtra("uri");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Same package as the one already shown: nothing to do
        if(packageName_new.equalsIgnoreCase(this.packageName))
        {
            // The same package, compared ignoring case, leaves the page as it is.
            return;
        }

        packageName = packageName_new;

        new StringBuilder("packName:").append(packageName)
                .append(" path:").append(uri_new);
        shortcutUri = uri_new;

        // App already installed: launch it directly
        if (!TextUtils.isEmpty(packageName) && isAppInstalled(packageName)) {
            // As in onCreate, an installed app is launched and the activity finishes.
            Intent launchIntent = getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            startActivity(launchIntent);
            finish();
            return;
        }

        // Rebuilds the page from the new description file and then restores the button from any
        // stored progress for this package.
        if (loadShortcutInfo()) {
            buildLayout();
            // Restore the button state of a download already known for this package
            DownloadProgress progress = progressMap.get(packageName);
            // SUCCESS re-verifies the stored file and installs or offers install; DOWNLOADING
            // shows the stored percent with the button disabled; FAIL offers a retry.
            if (progress != null) {
                switch (progress.state) {
                case SUCCESS:
                    handleDownloadedFile(progress.filePath);
                    break;
                case DOWNLOADING:
                    downloadButton.setEnabled(false);
                    downloadButton.setLoading();
                    downloadButton
                            .setButtonText("\u6b63\u5728\u4e0b\u8f7d");
                    downloadButton.setProgress(progress.percent);
                    break;
                case FAIL:
                    downloadButton.setNormal();
                    downloadButton
                            .setButtonText("\u4e0b\u8f7d\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u65b0\u4e0b\u8f7d");
                    break;
                }
            } else {
                // A package with no progress sends its open request and stat only the first time
                // it is shown, since pendingPackages is the guard.
                if (!pendingPackages.contains(packageName)) {
                    pendingPackages.add(packageName);

                    PendingShortcut pendingShortcut = new PendingShortcut();
                    pendingShortcut.shortcutInfo = shortcutInfo;
                    pendingShortcut.uri = this.shortcutUri;
                    pendingShortcuts.put(this.packageName, pendingShortcut);

                    startDownloadTask(ReportBuilder.buildRequestInfo(context,
                            "CLIENT_OPEN_SHORTCUT",
                            shortcutInfo.ruleId, shortcutInfo.packageName, null));
                    reportStat(255007, shortcutInfo.ruleId, shortcutInfo.packageName);
                }
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only when onCreate loaded a shortcut, so the null check avoids
        // unregistering a receiver that was never registered.
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
        // Collected usage reports are uploaded when the activity is destroyed.
        SoftUseController.upload();
    }

    /**
     * Inner class, so it reads and updates the activity's installCallback and progressMap
     * directly.
     */
    public class InstallBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so the check just guards against other
            // actions.
            if (intent.getAction().equals(
                    "android.intent.action.PACKAGE_ADDED")) {
                String packageName = intent.getDataString();
                if (!TextUtils.isEmpty(packageName)) {
                    // Strips the 8-character "package:" prefix; for example
                    // "package:com.example.app" becomes "com.example.app".
                    if (packageName.startsWith("package:")) {
                        packageName = packageName.substring(8,
                                packageName.length());
                    }
                    // Reports result code 0 with the package name to the install callback, if one
                    // is set.
                    if (installCallback != null) {
                        installCallback.onInstallResult(0, packageName);
                    }
                    // Only packages with a download record in this activity have their shortcut
                    // files cleaned.
                    DownloadProgress progress = progressMap.get(packageName);
                    if (progress != null) {
                        cleanDownloadDir(packageName);
                    }
                }
            }
        }
    }

    /**
     * Reads the encrypted shortcut description file and parses its
     * comma separated "key:value" entries.
     */
    private boolean loadShortcutInfo() {
        boolean loadSuccessFlag = false;
        // A null uri, missing file, unread bytes or a null result from TccTeaEncryptDecrypt.e all
        // leave the flag false, so the caller finishes the activity.
        if (this.shortcutUri != null) {
            File file = new File(this.shortcutUri);
            if (file.exists()) {
                byte[] bts = FileUtils.readFileBytes(this.shortcutUri);
                if (bts != null) {
                    bts = TccTeaEncryptDecrypt.e(bts);
                    if (bts != null) {
                        String str = new String(bts);
                        // Entries are split on commas, so no value can contain a comma; each entry
                        // is then matched by the key text it contains.
                        String[] strs = str.split(",");
                        if (strs != null && strs.length != 0) {
                            shortcutInfo = new ShortCutInfo();
                            // The first key in the chain found anywhere in an entry wins, and the
                            // value is the rest of the entry after a fixed offset equal to the key
                            // length; for example "tittle:Hello" gives substring(7) = "Hello".
                            for (String string : strs) {
                                if (string != null) {
                                    if (string.contains("shortcut_name:")) {
                                        shortcutInfo.shortcutName = string.substring(14);
                                    } else if (string.contains("tittle:")) {
                                        shortcutInfo.title = string.substring(7);
                                    } else if (string.contains("content:")) {
                                        shortcutInfo.content = string.substring(8);
                                    } else if (string.contains("button:")) {
                                        shortcutInfo.button = string.substring(7);
                                    } else if (string.contains("picturepath:")) {
                                        shortcutInfo.picturePath = string.substring(12);
                                    } else if (string.contains("url:")) {
                                        shortcutInfo.url = string.substring(4);
                                    } else if (string.contains("app_name:")) {
                                        shortcutInfo.appName = string.substring(9);
                                    } else if (string
                                            .contains("app_packagename:")) {
                                        shortcutInfo.packageName = string.substring(16);
                                    } else if (string.contains("isgroup:")) {
                                        // Boolean entries are true only for the exact value
                                        // "true"; any other text, including "TRUE", gives false.
                                        shortcutInfo.isGroup = string.substring(8)
                                                .equals("true") ? true : false;

                                    } else if (string
                                            .contains("is_start_after_install:")) {
                                        shortcutInfo.isStartAfterInstall = string.substring(23)
                                                .equals("true") ? true : false;
                                    } else if (string.contains("file_size:")) {
                                        // Number entries go through Integer.valueOf, so a
                                        // non-numeric value throws NumberFormatException out of
                                        // this method.
                                        shortcutInfo.fileSize = Integer
                                                .valueOf(string.substring(10));
                                    } else if (string.contains("file_md5:")) {
                                        shortcutInfo.fileMd5 = string.substring(9);
                                    } else if (string.contains("rule_id:")) {
                                        shortcutInfo.ruleId = Integer
                                                .valueOf(string.substring(8));
                                    } else if (string
                                            .contains("is_install_after_download:")) {
                                        shortcutInfo.isInstallAfterDownload = string.substring(26)
                                                .equals("true") ? true : false;
                                    } else if (string
                                            .contains("is_auto_install_after_download:")) {
                                        shortcutInfo.isAutoInstallAfterDownload = string.substring(31)
                                                .equals("true") ? true : false;
                                    } else if (string
                                            .contains("app_versionname:")) {
                                        shortcutInfo.versionName = string.substring(16);
                                    } else if (string
                                            .contains("app_versioncode:")) {
                                        shortcutInfo.versionCode = Integer.valueOf(string
                                                .substring(16));
                                    }
                                }
                            }

                            // Success only needs at least one entry; keys that are absent leave
                            // their ShortCutInfo fields at their defaults.
                            loadSuccessFlag = true;
                        }
                    }
                }
            }
        }
        return loadSuccessFlag;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and only while some package in progressMap is
        // DOWNLOADING; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Ask before leaving while a download is running
            Iterator<Map.Entry<String, DownloadProgress>> iterator = progressMap
                    .entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DownloadProgress> entry = iterator.next();
                DownloadProgress progress = entry.getValue();
                if (progress != null
                        && progress.state == DownloadProgress.TaskState.DOWNLOADING) {
                    // A confirm dialog that is already showing is not created again, so repeated
                    // back presses don't stack dialogs.
                    if (cancelDialog == null || !cancelDialog.isShowing()) {
                        AlertParams dialogConfig = new AlertParams(this);
                        dialogConfig.title = "\u6e29\u99a8\u63d0\u793a";
                        dialogConfig.message = "\u786e\u5b9a\u53d6\u6d88\u4e0b\u8f7d?";
                        dialogConfig.positiveListener = new CancelDownloadListener(this);
                        dialogConfig.positiveText = "\u786e\u5b9a";
                        dialogConfig.negativeListener = new DismissListener(this);
                        dialogConfig.negativeText = "\u53d6\u6d88";
                        cancelDialog = new CustomAlertDialog(context, dialogConfig);
                        if (this != null && !this.isFinishing()) {
                            cancelDialog.show();
                        }
                    }
                    // Consumes the back press so the activity stays open while the dialog decides.
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs the report request on a new thread so network work stays off the UI thread.
     */
    private void startDownloadTask(ReportRequest request) {
        Thread t = new Thread(new ExecuteTaskRunnable(this, request));
        t.start();
    }

    /**
     * Builds a stat line from the stat id, rule id and package and hands it to the usage
     * controller.
     */
    final void reportStat(int statId, int ruleId, String appPackage) {
        SoftUseController.report(statId, ReportBuilder.buildStatLine(context, statId,
                ruleId, appPackage));
    }

    /**
     * The install runs on a new thread, so the return value is always -1 and says nothing about
     * the install's outcome.
     */
    final int startInstall(boolean useRootInstall, String packageName,
            String downloadPath, boolean isLaunchAfterInstall) {
        Thread t = new Thread(new InstallRunnable(this, useRootInstall,
                downloadPath, isLaunchAfterInstall, packageName));
        t.start();
        return -1;
    }

    /**
     * Counts an app as installed when the package manager gives it a launch intent; a package
     * without one returns false.
     */
    final boolean isAppInstalled(String packageName) {
        boolean result = false;
        try {
            Intent launchIntent = getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                result = true;
                // Cleans the shortcut files of the activity's current package, not the argument,
                // whenever a launch intent is found.
                cleanDownloadDir(ShortCutActivity.this.packageName);
            }
        } catch (Exception e) {
            // Any exception from the lookup is caught and the method returns false.
            new StringBuilder("startApp ").append(packageName).append(" e = ")
                    .append(e.toString());
        }
        return result;
    }

    /**
     * Removes the downloaded files of the given package's shortcut once its
     * app is installed.
     */
    private void cleanDownloadDir(String targetPackage) {
        // Uses the PendingShortcut recorded for the package; a package never recorded here gets no
        // cleanup.
        String groupPath = null;
        String savePath = "";
        boolean startClean = false;
        PendingShortcut pendingShortcut = pendingShortcuts
                .get(targetPackage);

        // A shortcut outside a group is removed through its shortcut name with the clean flag
        // false.
        if (pendingShortcut != null && pendingShortcut.shortcutInfo != null
                && !pendingShortcut.shortcutInfo.isGroup) {
            // Shortcut outside a group: clean by its shortcut name
            savePath = pendingShortcut.shortcutInfo.shortcutName;
            startClean = false;
            new ShortCutCreator().deleteShortCut2(ShortCutActivity.this, startClean, savePath);
        } else {
            // A grouped shortcut, or one without stored info, is handled through its description
            // file path; with no stored uri nothing happens.
            ShortCutCreator cleaner = new ShortCutCreator();
            if(pendingShortcut != null && pendingShortcut.uri != null)
            {
                String strPath = pendingShortcut.uri;
                try {
                    // 1. delete the shortcut description file
                    File file = new File(strPath);
                    if(file.exists())
                    {
                        file.delete();
                    }

                    // 2. rebuild the parent directory path; its last part is a Base64 encoded name
                    String[] pathlist = strPath.split("/");
                    String base64Str = null;
                    if(pathlist != null && pathlist.length > 0)
                    {
                        // Rejoins all parts but the file name into the parent directory path; for
                        // example "/a/b/X/f" splits into "", "a", "b", "X", "f" and gives
                        // "/a/b/X".
                        for(int i = 0;i < pathlist.length -1;i++)
                        {
                           if(i == 0)
                           {
                               groupPath = pathlist[i] + File.separatorChar;
                           }
                           else if(i == pathlist.length -2)
                           {
                               groupPath = groupPath + pathlist[i];
                           }
                           else
                           {
                               groupPath = groupPath + pathlist[i] + File.separatorChar;
                           }
                        }
                        // The parent directory's own name is Base64 decoded and later passed as
                        // the name to delete.
                        base64Str = pathlist[pathlist.length - 2];

                        // An empty directory name stops the cleanup after the description file is
                        // deleted.
                        if(TextUtils.isEmpty(base64Str))
                        {
                            return;
                        }
                        else
                        {
                            base64Str = new String(Base64Codec.decode(base64Str));
                        }
                    }
                    else
                    {
                        return;
                    }

                    // 3. clean the group once its directory is empty
                    File groupPathFile = new File(groupPath);
                    // The group is cleaned only when its directory exists and is empty after this
                    // file's deletion, so the last shortcut of a group triggers it.
                    if(groupPathFile.exists())
                    {
                        File[] subFiles = groupPathFile.listFiles();
                        if(subFiles == null || subFiles.length == 0)
                        {
                            startClean = true;
                            savePath = base64Str;
                            cleaner.deleteShortCut2(ShortCutActivity.this, startClean, savePath);
                        }
                    }
                }catch (Throwable e) {
                    e.toString();
                }
            }
        }
    }

    /**
     * Gives the expected location of the app's download: the saved custom path when set, else the
     * default path, followed by the app name.
     */
    final String getSavePath() {
        String savePath = null;
        try {
            PreferenceStore preferenceManager = PreferenceStore
                    .getInstance();
            String custom = preferenceManager.getString(
                    "S_P_F_S_P", "");
            // An empty stored value means no custom path was saved.
            if (custom.equals("")) {
                String defaultPath = DefaultStoragePath.getDefaultPath();
                savePath = defaultPath;
            } else {
                savePath = custom;
            }
        } catch (DownloadException e) {
            e.printStackTrace();
        }
        // Returns null when no base path could be found, including when the default path lookup
        // throws DownloadException.
        if (TextUtils.isEmpty(savePath)) {
            return null;
        }
        // For example a base path "/sdcard/dl" with app name "Foo" gives "/sdcard/dl/Foo".
        savePath += File.separator + shortcutInfo.appName;
        return savePath;
    }

    /**
     * Verifies a downloaded file by MD5 and size, then installs it or asks
     * the user to.
     */
    private void handleDownloadedFile(String path) {
        // The button shows full progress and a fixed label before verification starts; if the file
        // is missing the method returns after these two updates.
        downloadButton.setProgress(100);
        downloadButton.setButtonText("\u6b63\u5728\u5b89\u88c5");
        boolean isStartAfterInstall = false;
        if (shortcutInfo != null) {
            isStartAfterInstall = shortcutInfo.isStartAfterInstall;
        }
        boolean checkSucess = false;
        // Verification uses the same MD5 and size rule as handleDownloadClick.
        File file = new File(path);
        if (file.exists()) {
            String fileMd5 = Md5Utils.md5HexOfFile(file.getPath());
            if (fileMd5 != null && shortcutInfo.fileMd5 != null) {
                if (fileMd5.equalsIgnoreCase(shortcutInfo.fileMd5)) {
                    if (file.length() == shortcutInfo.fileSize) {
                        checkSucess = true;
                    }
                }
            }
            // A file that fails verification leaves the button normal with a retry label, so the
            // next click downloads again.
            if (checkSucess) {
                // Auto install starts at once; otherwise the button returns to normal with a label
                // that lets the next click take the valid-file install path.
                if (shortcutInfo.isAutoInstallAfterDownload) {
                    if (progressMap.get(packageName) != null) {
                        reportStat(255028,
                                shortcutInfo.ruleId, shortcutInfo.packageName);
                    }
                    // The flag is reset to false only to pass it to setAskForRoot, so root is not
                    // requested and only existing root access is used.
                    checkSucess = false;
                    InstallPolicy installPolicy = new DefaultInstallPolicy();
                    installPolicy.setAskForRoot(checkSucess);
                    if (installPolicy.hasRootPermission()) {
                        reportStat(255019,
                                shortcutInfo.ruleId, shortcutInfo.packageName);
                        startInstall(true, packageName, path, isStartAfterInstall);
                    } else {
                        reportStat(255020,
                                shortcutInfo.ruleId, shortcutInfo.packageName);
                        startInstall(false, packageName, path, isStartAfterInstall);
                    }
                } else {
                    // The button is enabled again here, so a click goes back through
                    // handleDownloadClick, finds the valid file and installs.
                    downloadButton.setNormal();
                    downloadButton
                            .setButtonText("\u4e0b\u8f7d\u5b8c\u6210\uff0c\u70b9\u51fb\u5b89\u88c5");
                }
            } else {
                downloadButton.setNormal();
                downloadButton.setButtonText("\u9a8c\u8bc1\u5931\u8d25\uff0c\u70b9\u51fb\u91cd\u65b0\u4e0b\u8f7d");
            }
        }
    }
}
