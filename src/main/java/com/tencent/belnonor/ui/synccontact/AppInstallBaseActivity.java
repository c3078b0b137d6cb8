/*
 * Shows one app offered for install and drives a single action button through download, pause,
 * install and open states, using details passed in as launch extras. jumpToMe checks the required
 * fields and starts AppDetailInstallActivity or AppInstallActivity with those extras, and initData
 * reads them back. A button click goes through a permission request to startInstall, which opens
 * the installed app, checks and installs a finished APK, or queues a download on a background
 * thread. DownloadCenter callbacks, filtered by the APK file name, post numbered messages to
 * progressHandler, which updates the bar, the percentage text and the button on its looper.
 */
package com.tencent.belnonor.ui.synccontact;

import app.AppContext;
import app.config.strategy.ConfigStrategyFactory;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.obterel.config.ObteRelConfig;
import app.obterel.exception.InsufficientSpaceException;
import app.obterel.exception.StorageUnavailableException;
import app.pridano.SoftwareUtils;
import app.ui.util.ImageLoader;
import app.util3.StringSanitizer;
import app.util4.MainThread2;
import app.util4.ToastHelper;
import app.jump2.SafeStatReporter;
import account.AccountInfo2;
import network.NetworkChecker;
import executor.BackgroundExecutor;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftInstallReportHelper;
import app.report2.SoftUseUploadController;
import operation.OperationReporter;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.recommend.object.RcmReportItem;
import com.tencent.belnonor.apps.obterel.download.DownloadCallback;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadInfo;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadScene;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.install.InstallCenter;
import com.tencent.belnonor.sdk.net.http.NetworkType;
import com.tencent.belnonor.sdk.net.http.NetworkUtil;
import com.tencent.belnonor.common.profilereport.object.BelnoNorOperationObject;
import com.tencent.belnonor.common.software.MarketLauncher;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AppInstallBaseActivity extends PimBaseActivity implements View.OnClickListener {

    private static final String TAG = "AppInstallBaseActivity";

    /**
     * Each extra key is prefixed with this class's full name so it cannot clash with extras other
     * components put on the same intent; jumpToMe writes them and initData reads them back.
     */
    protected static final String EXTRA_TITLE = AppInstallBaseActivity.class.getName() + ".extras.title";

    protected static final String EXTRA_DESCRIPTION = AppInstallBaseActivity.class.getName() + ".extras.description";

    protected static final String EXTRA_ICON = AppInstallBaseActivity.class.getName() + ".extras.icon";

    protected static final String EXTRA_URL = AppInstallBaseActivity.class.getName() + ".extras.url";

    protected static final String EXTRA_PACKAGE_NAME = AppInstallBaseActivity.class.getName() + ".extras.packagename";

    protected static final String EXTRA_BUTTON_TITLE = AppInstallBaseActivity.class.getName() + ".extras.buttontitle";

    protected static final String EXTRA_FROM = AppInstallBaseActivity.class.getName() + ".extras.from";

    protected static final String EXTRA_VERSION_NAME = AppInstallBaseActivity.class.getName() + ".extras.versionname";

    protected static final String EXTRA_CATEGORY_ID = AppInstallBaseActivity.class.getName() + ".extras.categoryid";

    protected static final String EXTRA_BUSINESS_STREAM = AppInstallBaseActivity.class.getName() + ".extras.businessstream";

    protected static final String EXTRA_APP_LOGO = AppInstallBaseActivity.class.getName() + ".extras.applogo";

    protected static final String EXTRA_APP_NAME = AppInstallBaseActivity.class.getName() + ".extras.appname";

    protected static final String EXTRA_CERT_MD5 = AppInstallBaseActivity.class.getName() + ".extras.certmd5";

    protected static final String EXTRA_IS_DOWNLOAD_NOW = AppInstallBaseActivity.class.getName() + ".extras.isdownloadnow";

    protected static final String EXTRA_MESSAGE_LIST = AppInstallBaseActivity.class.getName() + ".extras.messagelist";

    protected String categoryId;

    protected String versionName;

    protected String packageName;

    protected String buttonTitle;

    protected String title;

    protected String description;

    protected String icon;

    protected String url;

    /**
     * Integer form of an ObterelEntryScene, converted back with ObterelEntryScene.fromInt for
     * reports; it defaults to SYNC_RESULT when the intent carries no value.
     */
    protected int from;

    protected String businessStream;

    protected String appLogo;

    protected String appName;

    protected String certMd5;

    /**
     * Lazily built by getApkFileName and then reused; it is the key for this app's DownloadCenter
     * task and the file name under the download directory.
     */
    private String apkFileName;

    /**
     * When true, onUIInitFinished may click the action button by itself, provided a config flag
     * allows it.
     */
    protected Boolean downloadNow;

    /**
     * Filled only in onUIInitFinished from the stored task's md5, and then sent as the reportInfo
     * of new download items and in usage reports.
     */
    protected String downloadSource;

    /**
     * The four views are used without null checks by progressHandler and updateButtonState, so
     * they must be assigned before any download message or status refresh arrives.
     */
    protected AndroidLTopbar topbar;

    protected ProgressBar progressBar;

    protected TextView progressText;

    protected Button actionButton;

    /**
     * Looks up and styles the top bar rather than reading the intent; it shows the title field, so
     * it must run after initData has filled it, and it passes this activity as the click listener
     * for the left image.
     */
    protected void readJumpFromIntent() {
        topbar = (AndroidLTopbar) findViewById(R.id.app_install_topbar);
        topbar.setTitleText(title, R.color.app_install_detail_title);
        topbar.setLeftImageView(true, this, R.drawable.pimui_back_def_white);
        topbar.setLeftViewBackground(R.drawable.doctor_detect_back_background);
        topbar.setBackgroundResource(R.color.app_install_detail_bg);
    }

    @Override
    protected void initData() {
        // With no launching intent there is nothing to show, so the activity closes at once.
        Intent jumpIntent = getIntent();

        if (jumpIntent == null) {
            finish();
            return;
        }

        // The four required fields (title, icon, url, packageName) are left as read and may be
        // null; the optional ones below go through nullToEmpty so later string work never meets
        // null.
        title = jumpIntent.getStringExtra(EXTRA_TITLE);
        description = jumpIntent.getStringExtra(EXTRA_DESCRIPTION);
        icon = jumpIntent.getStringExtra(EXTRA_ICON);
        url = jumpIntent.getStringExtra(EXTRA_URL);
        packageName = jumpIntent.getStringExtra(EXTRA_PACKAGE_NAME);
        buttonTitle = jumpIntent.getStringExtra(EXTRA_BUTTON_TITLE);
        from = jumpIntent.getIntExtra(EXTRA_FROM, ObterelEntryScene.SYNC_RESULT.toInt());
        versionName = StringUtil.nullToEmpty(jumpIntent.getStringExtra(EXTRA_VERSION_NAME));
        categoryId = StringUtil.nullToEmpty(jumpIntent.getStringExtra(EXTRA_CATEGORY_ID));
        businessStream = StringUtil.nullToEmpty(jumpIntent.getStringExtra(EXTRA_BUSINESS_STREAM));
        appLogo = StringUtil.nullToEmpty(jumpIntent.getStringExtra(EXTRA_APP_LOGO));
        appName = StringUtil.nullToEmpty(jumpIntent.getStringExtra(EXTRA_APP_NAME));
        certMd5 = StringUtil.nullToEmpty(jumpIntent.getStringExtra(EXTRA_CERT_MD5));
        downloadNow = jumpIntent.getBooleanExtra(EXTRA_IS_DOWNLOAD_NOW, false);
        // Logo and name fall back to the icon and the title, e.g. an empty appName with title
        // "Notes" gives appName "Notes".
        if (StringUtil.isBlank(appLogo)) {
            appLogo = icon;
        }
        if (StringUtil.isBlank(appName)) {
            appName = title;
        }

        // This report runs before the required-field check, so a launch that is rejected right
        // after is still counted.
        SafeStatReporter.reportScanned(packageName, categoryId);

        // The same four fields jumpToMe requires; finish() does not end the method, which is why
        // isFinishing is tested next.
        if (StringUtil.isBlank(title) || StringUtil.isBlank(icon) || StringUtil.isBlank(url) || StringUtil.isBlank(packageName)) {
            finish();
        }
        if (isFinishing()) {
            return;
        }
    }

    /**
     * Shorter form that passes an empty cert MD5 and downloadNow false to the full overload.
     */
    public static void jumpToMe(Context context, String mTitle, String mDescription, String mIcon, String mUrl, String mPackageName, String mButtonTitle,
            ObterelEntryScene mFrom, String mVersionName, String mAppName, String mAppLogo, String mCategoryId, String mBusinessStream,
            ArrayList<InstallItemInfo> parcelableArrayListExtra) {
        jumpToMe(context, mTitle, mDescription, mIcon, mUrl, mPackageName, mButtonTitle, mFrom, mVersionName, mAppName, mAppLogo, mCategoryId, mBusinessStream, "",
                false, parcelableArrayListExtra);
    }

    /**
     * Passes downloadNow false to the full overload.
     */
    public static void jumpToMe(Context context, String mTitle, String mDescription, String mIcon, String mUrl, String mPackageName, String mButtonTitle,
            ObterelEntryScene mFrom, String mVersionName, String mAppName, String mAppLogo, String mCategoryId, String mBusinessStream, String mCertMd5,
            ArrayList<InstallItemInfo> mInstallItemInfoList) {

        jumpToMe(context, mTitle, mDescription, mIcon, mUrl, mPackageName, mButtonTitle, mFrom, mVersionName, mAppName, mAppLogo, mCategoryId, mBusinessStream,
                mCertMd5, false, mInstallItemInfoList);

    }

    /**
     * Returns silently when any of title, icon, url or packageName is blank, so callers get no
     * sign that nothing was started.
     */
    public static void jumpToMe(Context context, String mTitle, String mDescription, String mIcon, String mUrl, String mPackageName, String mButtonTitle,
            ObterelEntryScene mFrom, String mVersionName, String mAppName, String mAppLogo, String mCategoryId, String mBusinessStream, String mCertMd5,
            Boolean isDownloadNow, ArrayList<InstallItemInfo> mInstallItemInfoList) {

        if (StringUtil.isBlank(mTitle) || StringUtil.isBlank(mIcon) || StringUtil.isBlank(mUrl) || StringUtil.isBlank(mPackageName)) {
            return;
        }
        Intent jumpIntent;
        // A non-empty item list selects AppDetailInstallActivity; a null or empty list selects
        // AppInstallActivity.
        if (mInstallItemInfoList != null && mInstallItemInfoList.size() > 0) {
            jumpIntent = new Intent(context, AppDetailInstallActivity.class);
        } else {

            jumpIntent = new Intent(context, AppInstallActivity.class);
        }
        jumpIntent.putExtra(EXTRA_TITLE, mTitle);
        jumpIntent.putExtra(EXTRA_DESCRIPTION, mDescription);
        jumpIntent.putExtra(EXTRA_ICON, mIcon);
        jumpIntent.putExtra(EXTRA_URL, mUrl);
        jumpIntent.putExtra(EXTRA_PACKAGE_NAME, mPackageName);
        jumpIntent.putExtra(EXTRA_BUTTON_TITLE, mButtonTitle);
        // mFrom must not be null, because toInt is called on it before the intent is sent.
        jumpIntent.putExtra(EXTRA_FROM, mFrom.toInt());
        jumpIntent.putExtra(EXTRA_VERSION_NAME, mVersionName);
        jumpIntent.putExtra(EXTRA_CATEGORY_ID, mCategoryId);
        jumpIntent.putExtra(EXTRA_BUSINESS_STREAM, mBusinessStream);
        jumpIntent.putExtra(EXTRA_APP_LOGO, mAppLogo);
        jumpIntent.putExtra(EXTRA_APP_NAME, mAppName);
        jumpIntent.putExtra(EXTRA_CERT_MD5, mCertMd5);
        // NEW_TASK lets callers start the screen from a non-Activity context such as an
        // application context.
        jumpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        jumpIntent.putExtra(EXTRA_IS_DOWNLOAD_NOW, isDownloadNow);
        jumpIntent.putParcelableArrayListExtra(EXTRA_MESSAGE_LIST, mInstallItemInfoList);
        // A failure to start is caught and printed only, so the caller gets no error.
        try {
            context.startActivity(jumpIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The single info dialog from showInfoDialog, kept so dismissDialog can close it when an
     * install result arrives.
     */
    private Dialog dialog = null;

    // 1 started, 2 downloaded, 3 failed, 4 progress, 5 install returned,
    // 6 installed, 7 not installed, 8 paused, 9 mobile network notice
    protected final Handler progressHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // The first message hides the button and shows the bar and text; later
                    // messages leave visibility as it is.
                    if (actionButton.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.INVISIBLE);
                    }
                    // Forces at least 1% so the bar visibly starts before the first progress
                    // callback comes in.
                    if (progressBar.getProgress() <= 0) {
                        progressBar.setProgress(1);
                        progressText.setText("1%");
                    }
                    break;
                case 2:
                    // The download has finished: the bar stays at 100 and the button, shown again,
                    // now offers install.
                    progressBar.setProgress(100);
                    progressText.setText("100%");
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setText(R.string.obterel_install);
                    actionButton.setTextColor(getDoneTextColor());
                    // An extra counter is reported for this one package only.
                    if ("com.kingroot.kinguser".equals(packageName)) {
                        SoftUseUploadController.reportCount(31791, false);
                    }
                    if (from == ObterelEntryScene.DOCTOR_RECOMMEND.toInt()) {
                        SoftUseUploadController.reportCount(32188, false);
                    }
                    break;
                case 3:
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    actionButton.setText(R.string.obterel_retry);
                    actionButton.setTextColor(getRetryTextColor());

                    actionButton.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    // Like message 1, swaps the button for the bar if the button is still showing.
                    if (actionButton.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        actionButton.setVisibility(View.INVISIBLE);
                        actionButton.setTextColor(getProgressTextColor());
                    }
                    // arg1 is taken as a percentage, e.g. arg1 37 sets the bar to 37 and the text
                    // to "37%".
                    int progress = msg.arg1;
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    break;
                case 5:
                    // Does not change views itself; showInstallSuccess checks in the background
                    // whether the package is present and posts 6 or 7.
                    showInstallSuccess();
                    break;
                case 6:
                    // Closes the "checking install" dialog before the button switches to open.
                    dismissDialog();
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    actionButton.setText(R.string.obterel_open);
                    actionButton.setTextColor(getDoneTextColor());
                    actionButton.setVisibility(View.VISIBLE);
                    FileLog.logDebug(TAG, apkFileName + " install success!");
                    if (from == ObterelEntryScene.DOCTOR_RECOMMEND.toInt()) {
                        SoftUseUploadController.reportCount(32189, false);
                    }
                    break;
                case 7:
                    // The package is still missing after an install attempt, so the label is
                    // rebuilt from the task status by updateButtonState.
                    dismissDialog();
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    actionButton.setVisibility(View.VISIBLE);
                    updateButtonState();
                    break;
                case 8:
                    progressBar.setVisibility(View.VISIBLE);
                    progressText.setVisibility(View.INVISIBLE);
                    actionButton.setText(R.string.obterel_download_continue);
                    actionButton.setTextColor(getPausedTextColor());
                    actionButton.setVisibility(View.VISIBLE);
                    break;
                case 9:
                    Toast.makeText(AppInstallBaseActivity.this, getString(R.string.obterel_download_under_gprs_wording_nosize), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    protected void updateButtonState() {
        // An installed package always gets the open label; otherwise the label follows the
        // DownloadCenter task, and a null task leaves the button as it is.
        if (SoftwareUtils.isPackageInstalled(this, packageName)) {
            actionButton.setText(R.string.obterel_open);
        } else {
            DownloadInfo downloadInfoByKey = DownloadCenter.getInstance().getTaskStatus(getApkFileName());
            if (downloadInfoByKey != null) {
                if (downloadInfoByKey.status == DownloadStatus.FINISH) {
                    // A finished task whose APK file is gone from the download directory falls
                    // back to the download label, because there is nothing left to install.
                    String destPath = DownloadCenter.getInstance().getDownloadDir() + File.separator + getApkFileName();
                    File file = new File(destPath);
                    actionButton.setTextColor(getDoneTextColor());

                    if (file.exists()) {
                        actionButton.setText(R.string.obterel_install);
                    } else {
                        if (!StringUtil.isBlank(buttonTitle)) {
                            actionButton.setText(buttonTitle);
                        } else {
                            actionButton.setText(R.string.obterel_download);
                        }
                    }
                } else if (downloadInfoByKey.status == DownloadStatus.START || downloadInfoByKey.status == DownloadStatus.WAITING
                        || downloadInfoByKey.status == DownloadStatus.RUNNING) {
                    // Active tasks go through message 4 so the button is swapped for the bar; the
                    // task's attempts value is shown as the percentage.
                    Message msg = progressHandler.obtainMessage();
                    msg.what = 4;
                    msg.arg1 = downloadInfoByKey.attempts;
                    progressHandler.sendMessage(msg);
                } else if (downloadInfoByKey.status == DownloadStatus.PAUSE) {
                    // A paused task shows its percentage right away, and then message 8 relabels
                    // the button as continue.
                    int progress = downloadInfoByKey.attempts;
                    progressBar.setProgress(progress);
                    progressText.setText(progress + "%");
                    progressHandler.sendEmptyMessage(8);
                    actionButton.setTextColor(getPausedTextColor());
                } else {
                    // Any other status gets the download label, or the caller's own buttonTitle
                    // when one was supplied.
                    actionButton.setTextColor(getDownloadTextColor());
                    if (!StringUtil.isBlank(buttonTitle)) {
                        actionButton.setText(buttonTitle);
                    } else {
                        actionButton.setText(R.string.obterel_download);
                    }
                }
            }
        }
    }

    protected String buildReportParams() {
        // Nine fields, each followed by ';', e.g. from 3, build 1234, account type 2, account "u1"
        // and package "p" give "3;0;p;;0;1234;2;u1;1;". Build number and account type are
        // formatted with %d, so they must be integer values.
        return String.format(Locale.US, "%d;%d;%s;%s;%d;%d;%d;%s;%d;", from, 0, packageName,
                "", 0, DeviceInfoFacade.getBuildNo(), AccountInfo2.getInstance().getAccountType(), AccountInfo2.getInstance().getAccount(), 1);
    }

    @Override
    protected void onUIInitFinished() {
        // initData may already have called finish for missing fields, so no reports or auto-start
        // happen then.
        if (isFinishing()) {
            return;
        }
        DownloadInfo info = DownloadCenter.getInstance().getTaskStatus(getApkFileName());

        // When the intent gave no business stream, the stored task's url becomes the business
        // stream and its md5 becomes the download source, so reports for a resumed task keep their
        // earlier values.
        if (TextUtils.isEmpty(businessStream) && !TextUtils.isEmpty(info.url)) {
            businessStream = info.url;
            downloadSource = info.md5;
        }
        SoftUseUploadController.reportCountWithParam(31122, buildReportParams(), false);
        ObteRelUsageReporter.addObteRelItemLegacy(2, from, title, packageName, "0", 0, "",
                true, false, 0L, url, categoryId, "", businessStream, downloadSource);
        ObteRelConfig config = ConfigStrategyFactory.getStrategy100014().getObteRelConfigParam2();
        // Auto-start needs all three: the downloadNow extra, the package not installed, and the
        // config flag enterAppInstallAndDownloadImmediately.
        if (downloadNow && !SoftwareUtils.isPackageInstalled(this, packageName) && config.enterAppInstallAndDownloadImmediately) {
            DownloadInfo downloadInfoByKey = DownloadCenter.getInstance().getTaskStatus(getApkFileName());
            // A task that is already waiting, starting or running is not clicked again;
            // performClick runs the button's click listener as a user tap would.
            if (downloadInfoByKey.status != DownloadStatus.WAITING && downloadInfoByKey.status != DownloadStatus.RUNNING
                    && downloadInfoByKey.status != DownloadStatus.START) {
                FileLog.logDebug("mIsDownloadNow", "performClick");
                actionButton.performClick();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // launchInstall sets this flag when the system installer opens; back here the install
        // result is checked once, and the flag is cleared.
        if (pendingInstallCheck) {
            showInstallSuccess();
            pendingInstallCheck = false;
        }
        // Download callbacks are received from here on; the listener is removed only in onDestroy.
        DownloadCenter.getInstance().addListener(downloadListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the image loader this activity obtained before the download listener is
        // unregistered.
        ImageLoader.getInstance(this).release();
        DownloadCenter.getInstance().removeListener(downloadListener);
    }

    /**
     * Used for the paused state. Subclasses may override all five colour getters.
     */
    protected int getPausedTextColor() {
        return getResources().getColor(R.color.black);
    }

    protected int getDownloadTextColor() {
        return getResources().getColor(R.color.white);
    }

    protected int getRetryTextColor() {
        return getResources().getColor(R.color.black);
    }

    /**
     * Used for the install and open labels, both in progressHandler and in updateButtonState.
     */
    protected int getDoneTextColor() {
        return getResources().getColor(R.color.white);
    }

    protected int getProgressTextColor() {
        return getResources().getColor(R.color.black);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Despite its name, enqueueDownload pauses the task, so tapping the bar pauses the
            // download; the button background is cleared at the same time.
            case R.id.app_install_progressBar:
                enqueueDownload();
                actionButton.setBackgroundResource(R.color.transparent);
                SoftUseUploadController.reportCount(30767, false);
                break;
            case R.id.app_install_downloadbutton:
                String[] strArray;
                // Below Android 10 the phone-state permission is requested as well, and the
                // rationale text is chosen by the same version test.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    strArray = new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.READ_PHONE_STATE
                    };
                } else {
                    strArray = new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    };
                }

                new PermissionRequest.PermissionRequestBuilder().with(this).permissions(strArray).callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        // Only when every permission is granted does the install or download flow
                        // start.
                        startInstall();
                    }

                    @Override
                    public void onDenied(List<String> deniedPermissions) {
                        // The toast is posted to the main thread because the thread that delivers
                        // the denial callback is not known here.
                        MainThread2.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(AppContext.context, R.string.str_permission_denied, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    }
                }).rationaleTips(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                        ? R.string.str_obterel_download_permission_rationale
                        : R.string.str_obterel_download_permission_rationale_without_imei)
                        .build().request();
                break;

            case R.id.left_edge_image_relative:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Set by launchInstall and checked once in onResume to confirm the install after the system
     * installer returns.
     */
    private boolean pendingInstallCheck = false;

    /**
     * Three branches: an installed package leads to an open dialog, a finished download is checked
     * and installed, and any other task status starts a download.
     */
    private void startInstall() {
        SafeStatReporter.reportCleaned(packageName, categoryId);
        boolean isInstalled = SoftwareUtils.isPackageInstalled(this, packageName);
        if (!isInstalled) {
            DownloadInfo info = DownloadCenter.getInstance().getTaskStatus(getApkFileName());
            // Before installing, the downloaded APK's signature is checked against certMd5 from
            // the intent; on a mismatch a toast is shown and the install is not started.
            if (info.status == DownloadStatus.FINISH) {
                String destPath = DownloadCenter.getInstance().getDownloadDir() + File.separator + getApkFileName();
                boolean isCheckSign = InstallCenter.verifySignature(destPath, certMd5);
                if (!isCheckSign) {
                    // The toast goes through a main-looper handler, so it works on whatever thread
                    // this method was called from.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.context, AppContext.context.getString(R.string.check_cert_md5_false), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // launchInstall opens the system installer and sets pendingInstallCheck; the
                // reports and the helper's startInstallActivity call follow.
                launchInstall(destPath);
                SoftUseUploadController.reportCountWithParam(31127, buildReportParams(), false);
                SoftInstallReportHelper.reportInstallBegin(packageName, "0", 0, destPath, DownloadScene.APP_INSTALL, 3, 0,
                        0, RcmReportItem.DisplayStyle.CARD, ObterelEntryScene.fromInt(from), "",
                        categoryId, "", "", "");
                SoftInstallReportHelper.startInstallActivity(packageName, destPath);
            } else {
                // A paused task also ends up here, so resuming it starts the download again, with
                // an extra pause counter.
                if (info.status == DownloadStatus.PAUSE) {
                    SoftUseUploadController.reportCount(31199, false);
                }
                // For the news entry scene, one of three counter sets is chosen by category id,
                // and the last set also covers a missing category.
                if (ObterelEntryScene.fromInt(from) == ObterelEntryScene.NEWS) {
                    String newsCategoryId = StringUtil.nullToEmpty(categoryId);
                    if (newsCategoryId.equals("5000141")) {
                        SoftUseUploadController.reportCount(34555, false);
                    } else if (newsCategoryId.equals("5000142")) {
                        SoftUseUploadController.reportCount(34558, false);
                    } else {
                        SoftUseUploadController.reportCount(34556, false);
                        SoftUseUploadController.reportCount(33978, false);
                    }
                }
                // Returns at once; network checks and queuing happen on a background thread, and
                // the reports below do not wait for them.
                startDownloadApp();
                SoftUseUploadController.reportCountWithParam(31123, buildReportParams(), false);
                BelnoNorOperationObject operationObj = new BelnoNorOperationObject();
                operationObj.kind = BelnoNorOperationObject.OperationKind.RECOVER_SW;
                operationObj.action = BelnoNorOperationObject.OperationAction.ADD;
                OperationReporter.report(7, operationObj);
                SoftUseUploadController.reportCount(30910, false);
                ObteRelUsageReporter.addObteRelItemLegacy(1, from, title, packageName, "0", 0, "", true, false, 0L,
                        url, categoryId, "", businessStream, downloadSource);
            }
        } else {
            // The package is already installed, so the user is offered to open it instead.
            showOpenThirdAppDialog();
            SoftUseUploadController.reportCountWithParam(31128, buildReportParams(), false);
        }

    }

    // Pauses the download task of this APK
    protected void enqueueDownload() {
        // Pausing runs on a background thread; the task is picked by the APK file name, and any
        // exception is printed only.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                try {
                    List<String> list = new ArrayList<String>();
                    list.add(getApkFileName());
                    DownloadCenter.getInstance().pauseTasks(null, list);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs on a background thread. A missing network ends with a toast. When
     * ConfigFacade.isGooglePlay() is set, the market search is opened instead of downloading.
     */
    protected void startDownloadApp() {
        FileLog.logDebug(TAG, "startDownloadApp");
        BackgroundExecutor.getInstance().execute(new Runnable() {
            public void run() {
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    final String networkTips = getResources().getString(R.string.synccontact_network_tips);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            SoftUseUploadController.reportCount(31184, false);
                            ToastUtil.showToast(networkTips, Toast.LENGTH_SHORT);
                        }
                    });
                    return;
                }
                if (ConfigFacade.isGooglePlay()) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            SoftUseUploadController.reportCount(31185, false);
                            MarketLauncher.launchMarketSearch(AppInstallBaseActivity.this, packageName);
                        }
                    });
                    return;
                }
                // Any network other than Wi-Fi leads to the choice dialog below; on Wi-Fi,
                // wifiOnly ends up true.
                boolean isShowWiFiDialog = NetworkUtil.getNetworkType() != NetworkType.WIFI ? true : false;
                // A list with one item, because the DownloadCenter methods take lists; the dialog
                // callbacks change this same item before submitting it.
                final List<DownloadItem> tempdownloadItems = new ArrayList<DownloadItem>();
                final DownloadItem item = new DownloadItem();
                // The APK file name goes in as the task key, which is the name the listener
                // callbacks compare against.
                item.apkMd5 = getApkFileName();
                item.appName = appName;
                item.packageName = packageName;
                item.iconUrl = url;
                item.downloadUrl = appLogo;
                item.position = 0;
                item.wifiOnly = !isShowWiFiDialog;
                item.paused = true;
                item.autoInstall = true;
                item.deleteApk = false;
                item.sequence = 0;
                item.viewStyle = RcmReportItem.DisplayStyle.CARD;
                item.traceId = "";
                item.scene = DownloadScene.APP_INSTALL;
                item.recoverMode = ObterelEntryScene.fromInt(from);
                item.recommendId = categoryId;
                item.salesId = "";
                item.extraInfo = businessStream;
                item.reportInfo = downloadSource;
                tempdownloadItems.add(item);
                // Off Wi-Fi the user chooses: waiting for Wi-Fi sets position 3 and wifiOnly and
                // queues the item for later, while downloading now queues it at high priority. The
                // dialog is built on the UI thread, so the button label change in
                // submitDownloadItems runs there too.
                if (isShowWiFiDialog) {
                    SoftUseUploadController.reportCount(31792, false);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(AppInstallBaseActivity.this, AppInstallBaseActivity.this.getClass());
                            builder.setSecondaryMessageRes(R.string.obterel_smart_download_message).setMessageRes(R.string.str_warmtip_title).setCancelable(false)
                                    .setIconRes(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButtonRes(R.string.obterel_smart_download_wait_wifi, new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which1) {
                                            SoftUseUploadController.reportCount(31794, false);
                                            dialog.dismiss();
                                            item.position = 3;
                                            item.wifiOnly = true;
                                            submitDownloadItems(tempdownloadItems, false);
                                        }
                                    })
                                    .setNegativeButton(getString(R.string.obterel_smart_download_immediately_no_size), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            SoftUseUploadController.reportCount(31793, false);
                                            dialog.dismiss();
                                            item.wifiOnly = false;
                                            submitDownloadItems(tempdownloadItems, true);
                                        }
                                    });
                            builder.create(2).show();
                        }
                    });
                } else {
                    // On Wi-Fi the item is submitted from this background thread with needJump
                    // true, which leaves the button alone.
                    submitDownloadItems(tempdownloadItems, true);
                }

            }
        });
    }

    /**
     * needJump true adds a high-priority task; false uses retryAddDownloadTasks and relabels the
     * button to the wait-for-Wi-Fi text, which touches a view and so needs the UI thread.
     */
    private void submitDownloadItems(List<DownloadItem> items, boolean needJump) {
        try {

            if (needJump) {
                DownloadCenter.getInstance().addHighPriorityTasks(items);
            } else {
                DownloadCenter.getInstance().retryAddDownloadTasks(items);
                actionButton.setText(getString(R.string.obterel_smart_download_wait_wifi));
            }
        } catch (StorageUnavailableException e) {
            SoftUseUploadController.reportCount(31186, false);
            e.printStackTrace();
            MainThread2.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    showNoSdcardDialog();
                }
            });
        } catch (InsufficientSpaceException e) {
            ToastHelper.showToast(getString(R.string.obterel_storage_not_enough, "" + appName));
            SoftUseUploadController.reportCount(31187, false);
            e.printStackTrace();
        }
    }

    private void showNoSdcardDialog() {
        // A plain notice whose only button dismisses it.
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, this.getClass());
        builder.setSecondaryMessageRes(R.string.obterel_not_sdcard)
                .setMessageRes(R.string.str_warmtip_title).setIconRes(android.R.drawable.ic_dialog_alert)
                .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create(1).show();
    }

    protected String getApkFileName() {
        // Built once and then cached, e.g. packageName "com.a.b" with versionName "2.0" passes
        // "com.a.b2.0.apk" through the sanitizer; an empty versionName gives the package name plus
        // ".apk".
        if (StringUtil.isBlank(apkFileName)) {
            apkFileName = StringSanitizer.sanitizeName(packageName + versionName + ".apk") ;
        }
        return apkFileName;
    }

    /**
     * Each callback that acts first compares the reported file name with getApkFileName, so events
     * for other downloads are ignored; view changes go through progressHandler.
     */
    private DownloadCallback downloadListener = new DownloadCallback() {

        @Override
        public void onPackagesChecked(final List<String> packageNames) {
        }

        @Override
        public void onRefresh() {
        }

        @Override
        public void onItemsLoaded(final List<DownloadItem> items) {
        }

        @Override
        public void onDownloadStarted(final String fileName) {
            FileLog.logDebug(TAG, "downloadBegin");
            if (getApkFileName().equals(fileName)) {
                progressHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onProgress(final String fileName, final int progress, final long speed) {
            if (getApkFileName().equals(fileName)) {
                Message msg = progressHandler.obtainMessage();
                msg.what = 4;
                msg.arg1 = progress;
                progressHandler.sendMessage(msg);
            }
        }

        @Override
        public void onInstalled(final String fileName, final String filePath) {
            // A match posts message 2, which shows the install label.
            FileLog.logDebug(TAG, "fileName=" + fileName + ", filePath=" + filePath);
            if (getApkFileName().equals(fileName)) {
                progressHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onError(final String fileName, final int errorCode, final String errorMsg) {
            // Any error for this file posts message 3, so the button offers a retry whatever the
            // error code.
            FileLog.logDebug(TAG, "fileName=" + fileName + ", errorCode=" + errorCode);
            if (getApkFileName().equals(fileName)) {
                progressHandler.sendEmptyMessage(3);
            }
        }

        @Override
        public void onCancelled(final String fileName) {
        }

        @Override
        public void onPausedChanged(final String fileName, final boolean paused) {
            // Message 8 is posted whether the task was paused or resumed, since the paused flag is
            // not checked.
            FileLog.logDebug(TAG, "fileName=" + fileName + " pause!");
            if (getApkFileName().equals(fileName)) {
                progressHandler.sendEmptyMessage(8);
            }
        }

        @Override
        public void onRemoved(final String fileName) {
            // Closes the info dialog, then posts message 5, which starts the background install
            // check.
            FileLog.logDebug(TAG, "fileName=" + fileName + " Install Success!");
            if (getApkFileName().equals(fileName)) {
                dismissDialog();
                progressHandler.sendEmptyMessage(5);
            }
        }

        @Override
        public void onDownloadsChanged() {
        }

        @Override
        public void onRecordUpdated(final String fileName, final String updatedDescription, final String updatedWifiOnly) {
            // The updated description replaces businessStream, so later reports and download items
            // carry it.
            if (getApkFileName().equals(fileName)) {
                businessStream = updatedDescription;
            }
        }

    };

    private void launchInstall(final String destPath) {
        try {
            // pendingInstallCheck is set only if the installer activity started; a failure is
            // printed and leaves the flag false.
            startActivity(InstallCenter.buildInstallIntent(destPath));
            pendingInstallCheck = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showOpenThirdAppDialog() {
        // The dialog is built on the main thread, so this method can be called from any thread.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(AppInstallBaseActivity.this, AppInstallBaseActivity.class);
                dialogBuilder.setMessageRes(R.string.soft_download_reminder_title).setSecondaryMessage(AppContext.context.getString(R.string.str_opp_third_app, AppInstallBaseActivity.this.appName))
                        .setPositiveButtonRes(R.string.str_OK, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // OK tries to launch the app and closes this screen even when
                                    // the launch fails, since any exception is caught; Cancel or
                                    // Back only closes the dialog.
                                    Intent intent = AppInstallBaseActivity.this.getPackageManager().getLaunchIntentForPackage(packageName);
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setNegativeButtonRes(R.string.str_cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                dialog.dismiss();
                            }
                        });
                dialogBuilder.setCancelable(true);
                dialogBuilder.create(2).show();
            }
        });
    }

    private void showInfoDialog(int resId) {
        // Only one info dialog at a time: a call made while one is showing does nothing.
        if (dialog != null && dialog.isShowing()) {
            return;
        } else {
            DialogManager.DialogBuilder dialogBuilder = new DialogManager.DialogBuilder(AppInstallBaseActivity.this, AppInstallBaseActivity.class);
            // Not cancelable, so it stays until dismissDialog runs on message 6 or 7 or on
            // onRemoved.
            dialogBuilder.setSecondaryMessageRes(resId).setCancelable(false);
            dialog = dialogBuilder.create(3);
            dialog.show();
        }
    }

    private void dismissDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    private void showInstallSuccess() {
        // Shows the checking dialog at once, then the install check runs on a background thread
        // and its result goes back through message 6 (installed) or 7 (not installed), both of
        // which close the dialog.
        showInfoDialog(R.string.private_sms_check_install_success);
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean isInstalled = SoftwareUtils.isPackageInstalled(AppInstallBaseActivity.this, packageName);
                if (!isInstalled) {
                    progressHandler.sendEmptyMessage(7);
                } else {
                    progressHandler.sendEmptyMessage(6);
                }
            }
        });
    }
}
