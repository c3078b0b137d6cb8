/*
 * Entry point for installing a downloaded APK file. install looks up the file's download record to
 * send begin-install reports, loads the install-guide switch from config, and hands the file
 * either to ThirdInstallerManager or to installApk. installApk works on the background executor:
 * it compares the APK's signing certificate MD5 with the expected value and cancels the download
 * and reports when they differ. Otherwise it launches the system installer intent and may schedule
 * a one-time guide window. Certificate bytes come from reflective parsing, with a public
 * PackageManager fallback.
 */
package com.tencent.belnonor.apps.obterel.install;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.tencent.beacon.event.UserAction;
import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.accessibilityclick.install.strategy.oppo.OppoAccessibilityInstallGuideActivity;
import com.tencent.belnonor.apps.obterel.download.DownloadCenter;
import com.tencent.belnonor.apps.obterel.download.object.DownloadItem;
import com.tencent.belnonor.apps.obterel.download.object.DownloadStatus;
import com.tencent.belnonor.apps.obterel.install.ui.InstallGuideWindow;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.DownloadInfoDao;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.AppContext;
import executor.BackgroundExecutor;
import app.installer.ThirdInstallerManager;
import app.report2.SoftInstallReportHelper;
import prefs.SharedPrefsSettings;
import app.report2.ObteRelUsageReporter;
import app.report2.SoftUseUploadController;
import app.download.helper.DownloadSceneMapper;
import app.config.strategy.ConfigStrategyFactory;
import thirdparty.ThirdPartyConfig;
import app.util.Md5Utils;

/**
 * 处理安装的入口
 *
 */
public final class InstallCenter {
    
    public static final String[] SU_PATHS = {
            "/system/bin/su",
            "/system/xbin/su",
            "/sbin/su",
    };

    /**
     * Set in the static block from config and possibly reloaded once in install; true routes
     * installs to ThirdInstallerManager.
     */
    public static boolean installGuideEnabled = false;

    /**
     * Guards the reload in install so the config is re-read at most once per process, and only
     * while the switch is still false.
     */
    private static boolean configLoaded = false;

    static {
        // initial switch value from the config
        installGuideEnabled = ((ThirdPartyConfig) ConfigStrategyFactory.getStrategy40655().getConfigData()).enabled;
    }
    
    /**
     * Has no body; calling it forces class initialization, which runs the static block that reads
     * the config.
     */
    public static void init() {
    }

    /**
     * Install an item.
     *
     * @param context  runnable context
     * @param filePath file path
     */
    public static void install(Context context, String filePath) {
        // look up the download record
        DownloadItem item = queryDownloadItem(context, filePath);
        // With no matching record nothing is reported, but the install still proceeds below.
        if (item != null) {
            // report install begin
            SoftInstallReportHelper.reportInstallBegin(item.packageName, item.appName, item.versionCode,
                    item.versionName, item.scene, item.paused ? 1 : 0, 0, item.position, item.viewStyle,
                    item.recoverMode, "", item.recommendId, item.salesId, item.extraInfo, item.reportInfo);
            // The scene name is mapped to its numeric code before reporting; the leading 8 is
            // passed as-is.
            ObteRelUsageReporter.addObteRelItemLegacy(8,
                             DownloadSceneMapper.getSceneCode(item.scene), item.appName, item.packageName,
                             item.pageTitle, item.versionCode, item.sourceName, item.paused,
                             false, 0L, "", item.recommendId, item.salesId, item.extraInfo, item.reportInfo);
        }

        // A switch already true from the static block skips this; otherwise the config is fetched
        // again exactly once and its fields are logged.
        if (!installGuideEnabled && !configLoaded) {
            ThirdPartyConfig config = (ThirdPartyConfig) ConfigStrategyFactory.getStrategy40655().getConfigData();
            installGuideEnabled = config.enabled;
            configLoaded = true;

            FileLog.logInfo("InstallCenter", "on:" + config.enabled);
            FileLog.logInfo("InstallCenter", "all:" + config.allPackages);
            FileLog.logInfo("InstallCenter", "manufactorPriority:" + config.manufactorPriority);
            FileLog.logInfo("InstallCenter", "others:" + config.otherPackages);

        }

        // The third-party installer path skips the signature check and system intent that
        // installApk performs.
        if (installGuideEnabled) {
            ThirdInstallerManager.getInstance().installApk(filePath);
        } else {
            installApk(context, filePath);
        }
    }

    /**
     * Jump to the install guide page of OPPO.
     *
     * @param context context
     * @param items   downloaded items to show
     */
    public static void jumpToOppoGuide(@NonNull Context context, @NonNull List<DownloadItem> items) {
        // An empty list logs an error and opens nothing; null entries inside a non-empty list are
        // skipped below.
        if (items.isEmpty()) {
            FileLog.logErrorByObject(InstallCenter.class, "items is empty");
            return;
        }

        HashMap<String, String> packages = new HashMap<>();
        for (DownloadItem item : items) {
            if (item != null) {
                // Keys are package names, so a duplicate package keeps the version name of its
                // last occurrence.
                packages.put(item.packageName, item.versionName);
            }
        }

        OppoAccessibilityInstallGuideActivity.jumpToMe(context, packages);
    }

    /**
     * Install app denoted by the file path.
     *
     * @param context  calling context
     * @param filePath file path to the app installer to install
     */
    public static void installApk(final Context context, final String filePath) {
        // Signature reading parses the whole APK, so the work runs off the caller's thread; UI
        // work is posted back to the main looper.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // A failed check shows a toast and stops; verifySignature has already cancelled
                // the matching download task and sent its report.
                if (!checkSignature(filePath)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(AppContext.context,
                                    AppContext.context.getString(R.string.check_cert_md5_false),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                prepareInstall();
                Intent i = buildInstallIntent(filePath);
                // Null means an empty path or a missing, non-regular or zero-length file; then no
                // installer opens and no guide is shown.
                if (i != null) {
                    try {
                        // A failure to start is printed and swallowed, and the guide is still
                        // considered below.
                        context.startActivity(i);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    showInstallGuideOnce();
                }
            }
        });
    }

    private static void prepareInstall() {
        SoftInstallReportHelper.startInstallActivity(null, null);
    }

    private static void showInstallGuideOnce() {
        // show the Huawei install guide only once
        String manuf = "";
        try {
            manuf = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The flag is written before the guide is posted, so the guide appears at most once for as
        // long as the stored preferences last.
        boolean isShowed = SharedPrefsSettings.getInstance().getBoolean("WHETHER_HAS_SHOW_OPPO_INSTALL_GUIDE_BEFORE", false);
        // All three must hold: the manufacturer matches the checked name ignoring case, the flag
        // is unset, and the API level is 21 or higher.
        if (manuf.toLowerCase().equals("huawei") && !isShowed && Build.VERSION.SDK_INT >= 21) {
            SharedPrefsSettings.getInstance().putBoolean("WHETHER_HAS_SHOW_OPPO_INSTALL_GUIDE_BEFORE", true);
            // Posted with a 1000 ms delay after the installer activity was started.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    new InstallGuideWindow().showGuide();
                }
            }, 1000);
        }
    }

    public static Intent buildInstallIntent(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        Intent i;

        if (Build.VERSION.SDK_INT >= 24) {
            i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File apkFile = new File(filePath);
            if (!apkFile.exists() || !apkFile.isFile() || apkFile.length() <= 0) {
                return null;
            }
            // The authority must match a FileProvider declared in the manifest, and the file must
            // lie under one of its configured paths, or getUriForFile throws.
            Uri apkUri = FileProvider.getUriForFile(
                    AppContext.context,
                    "com.tencent.belnonor.fileprovider",
                    apkFile);
            i.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            i = new Intent(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File apkFile = new File(filePath);
            if (!apkFile.exists() || !apkFile.isFile() || apkFile.length() <= 0) {
                return null;
            }
            // Older releases accept a plain file URI built from the raw path.
            i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
        }

        return i;
    }

    /**
     * Verify the app signature denoted by the file path.
     *
     * @param filePath app file path
     * @return verified or not
     */
    private static boolean checkSignature(String filePath) {
        // No expected hash is passed, so the check compares against the download record's
        // sourceName.
        return verifySignature(filePath, null);
    }

    /**
     * Verify the apk signature denoted by the file path.
     *
     * @param filePath     apk file path
     * @param verCertMd5Hz certificate md5 to check
     * @return verified or not
     */
    public static boolean verifySignature(String filePath, String verCertMd5Hz) {
        // Null when neither reflective parsing nor the fallback yields a certificate; the hash is
        // then empty and cannot equal any non-empty expected value.
        byte[] raw = readCertificateBytes(filePath);
        String certMd5Hz32 = raw == null ? "" : Md5Utils.md5HexOfBytes(raw);
        // The record supplies the expected certificate hash in sourceName and the apkMd5 used to
        // cancel the task on mismatch.
        DownloadItem item = new DownloadInfoDao(AppContext.context).queryByFilePath(filePath);

        // Without an explicit hash, a missing record or a record with an empty sourceName passes;
        // otherwise sourceName must equal the computed hex, ignoring case.
        if (TextUtils.isEmpty(verCertMd5Hz)) {
            if (item != null) {
                // check the certificate for security
                if (TextUtils.isEmpty(item.sourceName) || item.sourceName.equalsIgnoreCase(certMd5Hz32)) {
                } else {
                    // certificate check failed, cancel the item
                    List<String> ids = new ArrayList<>(1);
                    ids.add(item.apkMd5);
                    // Cancels the download task identified by apkMd5.
                    DownloadCenter.getInstance().cancelTasks(null, ids);
                    // send event
                    SoftUseUploadController.reportStringParams(33304,
                            false, item.packageName, item.sourceName);
                    // Event 33304 carries the package and the expected hash, and the check then
                    // fails.
                    return false;
                }
            }
        } else {
            // With an explicit hash the comparison is case-sensitive. On mismatch the task is
            // cancelled and reported only if a record exists, but the result is false either way.
            if (verCertMd5Hz.equals(certMd5Hz32)) {
            } else {
                if (item != null) {
                    List<String> ids = new ArrayList<>(1);
                    ids.add(item.apkMd5);
                    DownloadCenter.getInstance().cancelTasks(null, ids);
                    SoftUseUploadController.reportStringParams(33304,
                            false, item.packageName, item.sourceName);
                }
                return false;
            }
        }

        return true;
    }

    private static byte[] readCertificateBytes(String filePath) {
        try {
            // PackageParser is a hidden framework class reached by reflection; any failure here,
            // including a missing class or method, falls through to the PackageManager path.
            Class<?> pkgParserCls = Class.forName("android.content.pm.PackageParser");
            Class<?>[] typeArgs = new Class<?>[1];
            typeArgs[0] = String.class;
            Object[] valueArgs = new Object[1];
            valueArgs[0] = filePath;

            // Above API 19 the parser has a no-argument constructor; at 19 and below it takes the
            // archive path.
            Object pkgParser = Build.VERSION.SDK_INT > 19 ? pkgParserCls.newInstance() : pkgParserCls.getConstructor(typeArgs).newInstance(valueArgs);

            DisplayMetrics metrics = new DisplayMetrics();
            metrics.setToDefaults();

            Method pkgParser_parsePackageMethod = null;
            Object pkgParserPkg = null;
            // The parsePackage signature differs the same way: (File, int) above API 19, and
            // (File, String, DisplayMetrics, int) below, which also needs the default metrics
            // built above.
            if (Build.VERSION.SDK_INT > 19) {
                pkgParser_parsePackageMethod = pkgParserCls.getDeclaredMethod("parsePackage", File.class, int.class);
                pkgParser_parsePackageMethod.setAccessible(true);
                pkgParserPkg = pkgParser_parsePackageMethod.invoke(pkgParser, new File(filePath), PackageManager.GET_SIGNATURES);
            } else {
                pkgParser_parsePackageMethod = pkgParserCls.getDeclaredMethod("parsePackage", File.class, String.class, DisplayMetrics.class, int.class);
                pkgParser_parsePackageMethod.setAccessible(true);
                pkgParserPkg = pkgParser_parsePackageMethod.invoke(pkgParser, new File(filePath), filePath, metrics, PackageManager.GET_SIGNATURES);
            }

            Method pkgParser_collectCertificatesMethod = null;
            pkgParser_collectCertificatesMethod = pkgParserCls.getDeclaredMethod("collectCertificates", pkgParserPkg.getClass(), int.class);
            // collectCertificates fills the parsed package's mSignatures field, which is read
            // next.
            pkgParser_collectCertificatesMethod.invoke(pkgParser, pkgParserPkg, PackageManager.GET_SIGNATURES);

            Field mSignature_field = pkgParserPkg.getClass().getDeclaredField("mSignatures");
            Signature[] signatures = (Signature[]) mSignature_field.get(pkgParserPkg);
            // Only the first signer is hashed; an empty array throws here and is caught, leading
            // to the fallback.
            Signature signature = signatures[0];
            return signature.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return readArchiveCertificateBytes(filePath);
    }

    private static byte[] readArchiveCertificateBytes(String filePath) {
        try {
            // Public API that reads signatures from an uninstalled archive; the method returns
            // null when the info or its first signature is missing.
            PackageInfo info = AppContext.context.getPackageManager()
                    .getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            if (info != null && info.signatures != null && info.signatures.length > 0
                    && info.signatures[0] != null) {
                return info.signatures[0].toByteArray();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Query the apk file in the download list and report its install time.
     *
     * @param context  calling context
     * @param filePath target apk file path
     * @return the matching download item, or null
     */
    private static DownloadItem queryDownloadItem(Context context, String filePath) {
        // Only the first matching record is used.
        List<DownloadItem> result = new DownloadInfoDao(context).getItemsByFilePath(filePath);
        if (result != null && result.size() > 0) {
            DownloadItem item = result.get(0);
            // Only RUNNING or FINISH records get the install-time report; the record is returned
            // whatever its status.
            if (item.status == DownloadStatus.RUNNING || item.status == DownloadStatus.FINISH) {
                try {
                    Long startTime = Long.parseLong(item.savePath);
                    long diff = System.currentTimeMillis() - startTime;
                    // Whole days since the savePath timestamp, truncated: 90,000,000 ms gives 1
                    // day. An unparsable savePath is printed and both reports are skipped.
                    long days = diff / (1000 * 60 * 60 * 24);
                    // report
                    SoftUseUploadController.reportStringParams(33314,
                            false, item.packageName, String.valueOf(days));
                    // Same package and day count as event 33314, sent as a user-action event.
                    Map<String, String> params = new HashMap<>();
                    params.put("packageName", item.packageName);
                    params.put("time", String.valueOf(days));
                    UserAction.onUserAction("Software_Install_Time", true, -1, -1, params, true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return item;
        }
        return null;
    }
}
