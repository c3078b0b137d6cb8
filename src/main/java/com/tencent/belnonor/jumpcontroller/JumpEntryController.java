/*
 * Routes deep-link URIs to in-app screens and actions, and also offers helpers that open screens
 * in external packages. handleUri and handleHyperlink2 read the URI host and map it to a JumpType
 * through JumpFuncModel.getTarget. They turn the query into a key/value map with parseUri2 and
 * pass that map to one private handler per type. Most handlers hex-decode the "p" parameter and
 * decrypt it with EncryptTool's default key before using it. An empty or unknown host, a handler
 * that returns false, or a handler that throws all end in jumpToDefaultActivity, which opens the
 * home activity through jumpToActivityChecked. The class has no fields; every method is static and
 * starts activities from AppContext.context.
 */
package com.tencent.belnonor.jumpcontroller;

import account.AccountApiProvider;
import app.AppContext;
import app.activity.ActivityCallback;
import app.contact.merge.IntPair;
import app.answerassistant.AnswerAssistant;
import app.device.ConfigFacade;
import app.device.DeviceInfoFacade;
import app.normeria.GameInfo;
import app.normeria.GameReservationHelper;
import app.launcher.AppLauncher;
import app.service.ServiceRegistry;
import app.task2.TaskRunner;
import app.util.Md5Utils;
import app.ui.util.MiuiJumpUtil;
import app.ui.util.ObjectCodec;
import app.ui.util.WeChatShare;
import app.report2.SoftUseUploadController;
import app.report2.SyncDelegate;
import feature.flags.FeatureFlags;
import prefs.SharedPrefsSettings;
import storage.TipType;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.apps.news.ui.NewsContentInfoActivity;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.TransferCenterJumpUtils;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.common.webview.TrustedHostChecker;
import com.tencent.belnonor.sdk.softuseinfoupload.processors.UsageStatsReporter;
import com.tencent.belnonor.file.ui.main.FileHomeActivity;
import com.tencent.belnonor.flutter.router.PageRouter;
import com.tencent.belnonor.ui.components.AppUpdateNotifier;
import com.tencent.belnonor.ui.home.datatab.usefultool.UsefulToolLauncher;
import com.tencent.belnonor.wxapi.WXEntryActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.EncryptTool;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class JumpEntryController {

    /**
     * Entry point for a URI with no hyperlink class name, so jumpByActivityName later receives
     * null as its source.
     */
    public static boolean handleUri(Uri uri, String from) {
        return handleHyperlink2(null, uri, from);
    }

    /**
     * Returns false only when uri2 is null; every other path returns true, including fallbacks
     * that open the home activity instead of the requested target.
     */
    public static boolean handleHyperlink2(final String hyperlinkClazzName, final Uri uri2, String from) {
        FileLog.logInfo("JumpEntryController", "handleHyperlink() uriData = " + uri2);
        boolean success = false;
        // Normalising from to a non-null string lets reportLaunchSource and the handlers compare
        // or store it without null checks.
        from = StringUtil.nullToEmpty(from);
        JumpStatReporter.reportEntry();

        // 统计启动来源
        reportLaunchSource(from);
        // A null URI is the only case where nothing is started at all.
        if (uri2 == null) {
            JumpStatReporter.reportExit();
            return false;
        }
        final String host = uri2.getHost();
        // A URI with no host (for example a bare scheme-specific part) cannot pick a JumpType, so
        // the home activity is opened and the scheme-specific part is reported.
        if (TextUtils.isEmpty(host)) {
            JumpStatReporter.reportExit();
            jumpToDefaultActivity();
            JumpStatReporter.reportEvent(uri2.getSchemeSpecificPart());
            return true;
        }
        // getTarget turns the host text into a JumpType; a null result means the host is not
        // known, and control goes to the else branch below.
        JumpType jumpType = JumpFuncModel.getTarget(host);
        if (jumpType != null) {
            FileLog.logInfo("JumpEntryController", "handleHyperlink() host = " + host);
            // Each handler reads its own keys from this map, most often "p" and sometimes "url".
            Map<String, String> keyValue = parseUri2(uri2);
            FileLog.logInfo("JumpEntryController", "jumpToActivityFromHyperlink() keyValue = " + keyValue);

            // 根据不同类型跳转链接
            try {
                // The switch has no default branch, so a JumpType without a case here leaves
                // success false and falls through to the home-activity fallback further down.
                switch (jumpType) {
                    // 分享跳转界面
                    case share:
                        success = handleShare(keyValue);
                        break;
                    // 网页跳转界面
                    case weburl:
                        success = openWebUrl(keyValue, from);
                        break;
                    // activity跳转界面
                    case activity:
                        success = jumpByActivityName(keyValue, hyperlinkClazzName);
                        break;
                    // 检测页
                    case doctor:
                        success = jumpToActivity2(keyValue, DoctorDetectNewActivity.class.getName());
                        break;
                    case urlShare:
                        success = openWebViewWithParams(keyValue, from);
                        break;
                    case url:// 跳转特定的URL
                        success = openWebViewUrl(keyValue, from);
                        break;
                    // 自动下载跳转界面
                    case downloadUrl:
                        success = openDownloadUrl(keyValue);
                        break;
                    // 跳转内嵌网页
                    case url_secure:
                        success = openBase64WebView(keyValue, from);
                        break;
                    case wxWap:
                        success = handleWxWeb2(keyValue);
                        break;
                    case gamereservate:
                        success = openGameReservation(keyValue);
                        break;
                    case pdf_conversion:
                        success = openPdfConversion(keyValue);
                        break;
                    case wechat_card_miniapp:
                        success = openJalteRioMiniapp();
                        break;
                    case copy_wecloud_url:
                        success = copyWecloudUrl();
                        break;
                    case jump_to_scanner_page:
                        success = jumpToScannerPage();
                        break;
                    case answerassistan:
                        success = openAnswerAssistant(keyValue);
                        break;
                    case vipcenter:
                        success = openVipCenter(keyValue);
                        break;
                    case office_contact:
                        success = openOfficeContact(keyValue);
                        break;
                    //开启flutter统一路由
                    case flutter_page:
                        // The flutter route name comes from the URI path rather than the query,
                        // e.g. "/a/b" becomes "a/b" inside openPageRoute.
                        success = openPageRoute(uri2.getPath(), keyValue);
                        break;
                }
            } catch (Exception e) {
                // Any exception from a handler (decoding, decryption, a missing key) is swallowed
                // here; success stays false, so the fallback below still opens the home activity.
                JumpStatReporter.reportExit();
                e.printStackTrace();
            }
        } else {
            // An unknown host is treated like an empty one: the home activity opens and the method
            // still reports success.
            JumpStatReporter.reportExit();
            jumpToDefaultActivity();
            JumpStatReporter.reportEvent(uri2.getSchemeSpecificPart());

            return true;
        }
        // A failed handler is hidden from the caller, who gets true because the home activity was
        // opened as a substitute.
        if (!success) {
            JumpStatReporter.reportExit();
            jumpToDefaultActivity();

            return true;
        }
        return success;
    }

    /**
     * Copies one of two fixed URLs to the clipboard, chosen by ConfigFacade.isTestEnvironment, and
     * always returns true.
     */
    private static boolean copyWecloudUrl() {
        try {
            // The test environment gets the second address and every other build gets the first.
            String url = !ConfigFacade.isTestEnvironment() ? "https://cloud.example" : "http://cloud-test.example/";
            ClipboardManager cmb = (ClipboardManager) AppContext.context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("scancopy", url));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The toast is shown even when the clipboard write threw and was caught above.
        ToastUtil.showToast("已复制到系统剪贴板中", Toast.LENGTH_SHORT);
        return true;
    }

    /**
     * Posts a JumpPlaceholder on the default EventBus and returns true at once; the screen change
     * depends on whichever subscriber handles that event.
     */
    private static boolean jumpToScannerPage() {
        EventBus.getDefault().post(new JumpPlaceholder());
        return true;
    }

    /**
     * Clears the WECHAT_CARD_IS_FIRST_OPEN preference, reports a usage counter, and then opens the
     * target page through UsefulToolLauncher.openFileWithLogin.
     */
    private static boolean openJalteRioMiniapp() {
        SharedPrefsSettings.getInstance().putBoolean("WECHAT_CARD_IS_FIRST_OPEN", false);
        SoftUseUploadController.reportCount(37629, false);
        UsefulToolLauncher.openFileWithLogin("gh_placeholder","/page/card_none/card_none");
        return true;
    }

    /**
     * Picks launch source 2 when the caller passed WXEntryActivity's canonical name and 1
     * otherwise, then reports it through BgCmdAccessor.onAutoStartup.
     */
    private static void reportLaunchSource(String uriStr) {
        // An empty string (the normalised null) gives 1; only an exact match on the canonical name
        // gives 2.
        int launchSource = !TextUtils.isEmpty(uriStr) && uriStr.equals(
                WXEntryActivity.class.getCanonicalName()) ? 2 : 1;
        BgCmdAccessor.onAutoStartup(30408704, launchSource);
    }

    /**
     * Decrypts "p" into a URL and opens it in BelnoNorWebViewActivity with JavaScript enabled.
     */
    private static boolean openBase64WebView(Map<String, String> keyValue, String from) {
        JumpStatReporter.reportEntry();
        if (keyValue == null) {
            JumpStatReporter.reportExit();
            return false;
        }

        String param = keyValue.get("p");
        if (TextUtils.isEmpty(param)) {
            JumpStatReporter.reportExit();
            return false;
        }

        // Same decode chain as the other handlers: hex text to bytes, decrypt with the default
        // key, then read the bytes as UTF-8.
        byte[] bcdBytes = Md5Utils.fromHex(param);
        byte[] sourceBytes = EncryptTool.decryptBytesWithDefaultKey(bcdBytes);
        // urlString starts as the raw parameter so that it still holds a value if the UTF-8
        // conversion throws; UTF-8 is a standard charset, so in practice the decrypted text is
        // used.
        String urlString = param;
        try {
            urlString = new String(sourceBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            JumpStatReporter.reportExit();
            e.printStackTrace();
        }
        FileLog.logInfo("JumpEntryController", "urlString:" + urlString);

        if (!urlString.startsWith("http://") && !urlString.startsWith("https://")) {
            urlString = "http://" + urlString;
        }

        // 处理参数
        Bundle bnd = new Bundle();
        bnd.putString("url", urlString);
        bnd.putBoolean("jsenabled", true);
        bnd.putString("key_jump_src", from);
        BelnoNorWebViewActivity.jumpToMe(AppContext.context, bnd);
        return true;
    }

    /**
     * Decrypts "p" into an ampersand-separated parameter string and passes every pair to the web
     * view as a Bundle extra, along with the fixed show_more, jsenabled and key_jump_src extras.
     */
    private static boolean openWebViewWithParams(Map<String, String> keyValue, String from) {
        JumpStatReporter.reportCleanEnd();
        if (keyValue == null) {
            JumpStatReporter.reportExit();
            return false;
        }

        String param = keyValue.get("p");
        if (TextUtils.isEmpty(param)) {
            JumpStatReporter.reportExit();
            return false;
        }

        // Decrypts the same way as openBase64WebView, but the result is a parameter string rather
        // than a single URL.
        byte[] bcdBytes = Md5Utils.fromHex(param);
        byte[] sourceBytes = EncryptTool.decryptBytesWithDefaultKey(bcdBytes);
        String srcUrl = param;
        try {
            srcUrl = new String(sourceBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            JumpStatReporter.reportExit();
            e.printStackTrace();
        }

        // A null result from parseAmpParams stops the jump with false, which sends the caller to
        // the home activity.
        Map<String, String> params = JumpUriBuilder.parseAmpParams(srcUrl);
        if (params == null) {
            JumpStatReporter.reportExit();
            return false;
        }

        // 处理参数

        Bundle bnd = new Bundle();
        // Entries with a null key or value are skipped, because Bundle.putString would otherwise
        // store a null that the web view might not expect.
        for (Entry<String, String> entry : params.entrySet()) {
            if (entry != null) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (key != null && value != null) {
                    bnd.putString(key, value);
                }
            }
        }

        // These fixed extras are written after the loop, so they overwrite any decrypted pairs
        // that use the same keys.
        bnd.putBoolean("show_more", true);
        bnd.putBoolean("jsenabled", true);
        bnd.putString("key_jump_src", from);

        // 启动

        Intent intent = new Intent(AppContext.context, BelnoNorWebViewActivity.class);
        intent.putExtras(bnd);
        // NEW_TASK is needed to start an activity from a context that is not an Activity;
        // CLEAR_TOP reuses an existing web view instance on the back stack instead of stacking a
        // new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppContext.context.startActivity(intent);
        return true;
    }

    /**
     * Shortcut used by the doctor case: from is null, so the source reported later is the class
     * name itself.
     */
    private static boolean jumpToActivity2(Map<String, String> keyValue, String clsName) {
        return jumpToActivityChecked(keyValue, clsName, null);
    }

    /**
     * Resolves clsName to a class, falls back to the home activity class when it cannot be loaded,
     * and then either opens the file home or starts the class with the map entries as extras.
     */
    private static boolean jumpToActivityChecked(Map<String, String> keyValue, String clsName, String from) {
        JumpStatReporter.reportEntry();
        // The source report uses from when it is not blank, otherwise the class name.
        JumpStatReporter.reportHuaweiSource(keyValue, StringUtil.isBlank(from) ? clsName : from);
        // A new UsageStatsReporter is installed as the SyncDelegate listener on every call,
        // replacing the previous one.
        SyncDelegate.setListener(new UsageStatsReporter());
        // An empty or null class name returns false before any launch; jumpByActivityName depends
        // on this when it nulls out an activity name that failed both lookups.
        if (TextUtils.isEmpty(clsName)) {
            JumpStatReporter.reportExit();
            return false;
        }
        FileLog.logInfo("JumpEntryController", "jumpToActivity()");
        // loadClassByName returns null for names outside the allowed packages or for unknown
        // classes, and both cases open the home activity here instead of failing.
        Class<?> cls = loadClassByName(clsName);
        if (cls == null) {
            cls = MiuiJumpUtil.getHomeActivityClass();
        }
        // Classes matched by isSpecialActivity bypass the generic extras copy in
        // startActivityWithExtras.
        if (JumpEntryController.isSpecialActivity(cls)) {
            return openFileHome(keyValue, cls, from);
        }
        return startActivityWithExtras(keyValue, cls);
    }

    /**
     * Compares simple names only; because && binds tighter than ||, FileHomeActivity always
     * matches, while NewsContentInfoActivity matches only when FeatureFlags.enabled is true.
     */
    private static boolean isSpecialActivity(Class<?> clazz) {
        return clazz.getSimpleName().equals(FileHomeActivity.class.getSimpleName())
                || clazz.getSimpleName().equals(NewsContentInfoActivity.class.getSimpleName()) && FeatureFlags.enabled;
    }

    /**
     * Only a FileHomeActivity match starts anything; it returns true on any path that does not
     * throw, including a match on the other simple name, which starts nothing.
     */
    private static boolean openFileHome(Map<String, String> keyValue, Class<?> cls, String from) {
        try {
            if (cls.getSimpleName().equals(FileHomeActivity.class.getSimpleName())) {
                // The source value "file_conversion" redirects to openPdfConversion, which opens
                // the same activity with extra_tab set to 2.
                if ("file_conversion".equals(from)) {
                    openPdfConversion(keyValue);
                } else {
                    Intent intent = new Intent(AppContext.context, FileHomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppContext.context.startActivity(intent);
                }
            }
            // The map entries are not copied into this intent, unlike in startActivityWithExtras.
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds an explicit intent for cls, turns each map entry into a typed extra, and starts it;
     * any exception during the launch makes it return false.
     */
    private static boolean startActivityWithExtras(Map<String, String> keyValue, Class<?> cls) {
        if (cls == null) {
            return false;
        }
        FileLog.logInfo("JumpEntryController", "jumpToActivity()");

        try {
            Intent intent = new Intent();
            intent.setClass(AppContext.context, cls);
            // This marker extra is added to every intent this method starts, whatever the map
            // contains.
            intent.putExtra("jump_from_out_key", "jump_from_out_val");
            // A null or empty map still starts the activity, carrying only the marker extra.
            if (keyValue != null && keyValue.size() > 0) {
                Set<Entry<String, String>> set = keyValue.entrySet();
                Iterator<Entry<String, String>> it = set.iterator();

                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }

                    Entry<String, String> entry = it.next();
                    String key = entry.getKey();
                    String value = entry.getValue();
                    // Entries whose key or value is null or empty are skipped entirely.
                    if (!(TextUtils.isEmpty(key) || TextUtils.isEmpty(value))) {
                        // The reserved keys uri_param and action set the intent's data and action
                        // instead of becoming extras; later duplicates cannot occur because map
                        // keys are unique.
                        if (key.equals("uri_param")) {
                            intent.setData(Uri.parse(value));
                            continue;
                        }

                        if (key.equals("action")) {
                            intent.setAction(value);
                            continue;
                        }

                        // Values are typed by their text: "true" and "false" become booleans, and
                        // anything else is stored as a String unless the digit check below
                        // matches.
                        if (value.equals("true")) {
                            intent.putExtra(key, true);
                        } else if (value.equals("false")) {
                            intent.putExtra(key, false);
                        } else if (JumpUriBuilder.isDigits(value)) {
                            // When JumpUriBuilder.isDigits accepts the value, it is parsed as an
                            // int, e.g. "12" becomes 12; a digit string too large for int, such as
                            // 99999999999, makes parseInt throw and is stored as the original
                            // String.
                            try {
                                intent.putExtra(key, Integer.parseInt(value));
                            } catch (NumberFormatException e) {
                                intent.putExtra(key, value);
                            }
                        } else {
                            intent.putExtra(key, value);
                        }
                    }
                }
            }
            // CLEAR_TOP together with NEW_TASK brings an existing instance forward and clears the
            // activities above it; NEW_TASK is also required for starting from a non-Activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            FileLog.logInfo("JumpEntryController", "intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)");
            AppContext.context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Decrypts "p" into a URL and opens it unchanged in the web view with show_more false; unlike
     * openBase64WebView, no scheme is added.
     */
    private static boolean openWebViewUrl(Map<String, String> keyValue, String from) {
        JumpStatReporter.reportEntry();
        if (keyValue == null) {
            JumpStatReporter.reportExit();
            return false;
        }

        String param = keyValue.get("p");
        if (TextUtils.isEmpty(param)) {
            JumpStatReporter.reportExit();
            return false;
        }

        byte[] bcdBytes = Md5Utils.fromHex(param);
        byte[] sourceBytes = EncryptTool.decryptBytesWithDefaultKey(bcdBytes);
        String urlString = param;
        try {
            urlString = new String(sourceBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            JumpStatReporter.reportExit();
            e.printStackTrace();

        }
        FileLog.logInfo("JumpEntryController", "urlString:" + urlString);

        // 处理参数

        Bundle bnd = new Bundle();
        bnd.putString("url", urlString);
        // show_more is false here and true in openWebViewWithParams; this is the only difference
        // in the extras besides the url key.
        bnd.putBoolean("show_more", false);
        bnd.putBoolean("jsenabled", true);
        bnd.putString("key_jump_src", from);

        // 启动

        Intent intent = new Intent(AppContext.context, BelnoNorWebViewActivity.class);
        intent.putExtras(bnd);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppContext.context.startActivity(intent);
        return true;
    }

    /**
     * Decrypts "p" into a download URL and shows a download notification for it.
     */
    private static boolean openDownloadUrl(Map<String, String> keyValue) {
        final String TAG = "JumpEntryController";

        // An absent or empty map returns false, and so does a map without "p".
        if (keyValue != null && keyValue.size() > 0) {
            String param = keyValue.get("p");
            if (TextUtils.isEmpty(param)) {
                JumpStatReporter.reportExit();
                return false;
            }

            byte[] bcdBytes = Md5Utils.fromHex(param);
            byte[] sourceBytes = EncryptTool.decryptBytesWithDefaultKey(bcdBytes);
            String urlString = param;
            try {
                urlString = new String(sourceBytes, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                JumpStatReporter.reportExit();
                e.printStackTrace();
            }
            FileLog.logInfo(TAG, "urlString:" + urlString);

            // When AppUpdateNotifier.downloadingFlag is already set, no new notification is shown,
            // yet the method still returns true.
            if (!AppUpdateNotifier.downloadingFlag.get()) {
                new AppUpdateNotifier().showDownloadNotification(urlString, true);
            }
            return true;
        }
        JumpStatReporter.reportExit();
        return false;
    }

    /**
     * Ignores the map and opens the answer assistant from the application context.
     */
    private static boolean openAnswerAssistant(Map<String, String> keyValue) {
        AnswerAssistant.openAnswerAssistant(AppContext.context);
        return true;
    }

    /**
     * Ignores the map and asks the ActivityCallback service from ServiceRegistry to open the VIP
     * centre, tagged with TipType.SCHEME.
     */
    private static boolean openVipCenter(Map<String, String> map) {
        ServiceRegistry.getInstance().getService(ActivityCallback.class).openVipCenter(TipType.SCHEME);
        return true;
    }

    /**
     * Ignores the map and starts the TaskRunner service from ServiceRegistry.
     */
    private static boolean openOfficeContact(Map<String, String> map) {
        ServiceRegistry.getInstance().getService(TaskRunner.class).start();
        return true;
    }

    /**
     * Ignores the map and opens FileHomeActivity with extra_tab set to 2; it is also reached from
     * openFileHome when the source is "file_conversion".
     */
    private static boolean openPdfConversion(Map<String, String> map) {
        Intent intent = new Intent(AppContext.context, FileHomeActivity.class);
        intent.putExtra("extra_tab", 2);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppContext.context.startActivity(intent);
        return true;
    }


    /**
     * 跳转到默认首页
     */
    static void jumpToDefaultActivity() {
        // Passes a null map and null source, so the home activity starts with only the marker
        // extra and its class name is reported as the source.
        jumpToActivityChecked(null, MiuiJumpUtil.getHomeActivityClass().getName(), null);
    }

    /**
     * Decrypts "p" into an ampersand parameter string, takes "activityname" from it as the target,
     * and starts that activity with the remaining pairs as extras.
     */
    private static boolean jumpByActivityName(final Map<String, String> keyValue, final String from) throws Exception {
        JumpStatReporter.reportCleanEnd();
        String paramStr = keyValue.get("p");
        // A missing parameter opens the home activity and returns true, so the caller does not run
        // its own fallback a second time.
        if (TextUtils.isEmpty(paramStr)) {
            JumpStatReporter.reportExit();
            jumpToDefaultActivity();
            return true;
        }

        byte[] bcdBytes = Md5Utils.fromHex(paramStr);
        byte[] sourceBytes = EncryptTool.decryptBytesWithDefaultKey(bcdBytes);
        try {
            paramStr = new String(sourceBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();

            JumpStatReporter.reportExit();
            jumpToDefaultActivity();
            return false;
        }

        // A decryption that yields empty text is treated like a missing parameter.
        if (TextUtils.isEmpty(paramStr)) {
            JumpStatReporter.reportExit();
            jumpToDefaultActivity();
            return true;
        }
        FileLog.logInfo("JumpEntryController", "param = " + paramStr);
        // The target defaults to the home activity's canonical name when the parsed map has no
        // "activityname" entry.
        Map<String, String> params = JumpUriBuilder.parseAmpParams(paramStr);
        String activity = MiuiJumpUtil.getHomeActivityClass().getCanonicalName();
        // The target is an "activityname" value given either as a short name known to
        // JumpUriBuilder, which is expanded to the full name, or as a full name it recognises; any
        // other value becomes null.
        if (params != null && params.size() != 0 && params.get("activityname") != null) {
            activity = params.get("activityname");
            if (!TextUtils.isEmpty(activity)) {
                // containsActivityName checks the short-name side of the lookup and
                // containsActivityValue the full-name side; a value that matches neither is set to
                // null, so jumpToActivityChecked returns false and the caller opens the home
                // activity.
                if (JumpUriBuilder.containsActivityName(activity)) {
                    activity = JumpUriBuilder.getFullActivityName(activity);
                } else {
                    if (!JumpUriBuilder.containsActivityValue(activity)) {
                        activity = null;
                    }
                }
            }
            // The target key is removed first so that it is not copied into the launched intent as
            // an extra.
            params.remove("activityname");
            return jumpToActivityChecked(params, activity, from);
        } else {
            // This branch returns true whatever jumpToActivityChecked returns; params may be null
            // here, and startActivityWithExtras accepts a null map.
            jumpToActivityChecked(params, activity, from);
            return true;
        }
    }

    /**
     * Builds a query string that starts with '&', filling each recognised key in the parsed
     * parameter map with a local value; keys it does not recognise are dropped.
     */
    public static String buildQueryParams(final String param) {
        String query = "";
        // Pairs are appended in the map's iteration order, and key matching ignores case, so
        // "Platform" and "platform" are handled alike.
        Map<String, String> params = JumpUriBuilder.parseAmpParams(param);
        if (params != null && params.size() != 0) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                FileLog.logError("JumpEntryController", "key = " + key);
                if (!TextUtils.isEmpty(key)) {
                    // For example, keys platform and type for an account of type 2 produce
                    // "&platform=android&type=mobile", in whatever order the map yields them.
                    if (key.equalsIgnoreCase("platform")) {
                        query += "&" + key + "=" + "android";
                    } else if (key.equalsIgnoreCase("loginkey")) {
                        // The login key comes from the current account; when it is empty, the key
                        // is still written with an empty value.
                        String loginKey = AccountApiProvider.getAccount().getLoginKey();
                        FileLog.logError("JumpEntryController", "loginkey empty:" + TextUtils.isEmpty(loginKey));
                        if (!TextUtils.isEmpty(loginKey)) {
                            query += "&" + key + "=" + loginKey;
                        } else {
                            query += "&" + key + "=";
                        }
                    } else if (key.equalsIgnoreCase("type")) {
                        // Account type 10 maps to "uin", type 2 to "mobile", and any other type to
                        // an empty value.
                        if (AccountApiProvider.getAccount().getAccountType() == 10) {
                            query += "&" + key + "=" + "uin";
                        } else if (AccountApiProvider.getAccount().getAccountType() == 2) {
                            query += "&" + key + "=" + "mobile";
                        } else {
                            query += "&" + key + "=";
                        }
                    } else if (key.equalsIgnoreCase("m")) {
                        // The account number is filled in only for account types 2 and 10; for
                        // other types the key is written with an empty value.
                        if (AccountApiProvider.getAccount().getAccountType() == 2 || AccountApiProvider.getAccount().getAccountType() == 10) {
                            String no = AccountApiProvider.getAccount().getAccount();
                            FileLog.logError("JumpEntryController", "no:" + no);
                            if (!TextUtils.isEmpty(no)) {
                                query += "&" + key + "=" + no;
                            } else {
                                query += "&" + key + "=";
                            }
                        } else {
                            query += "&" + key + "=";
                        }
                    } else if (key.equalsIgnoreCase("imei")) {
                        // Device identifier from PlatformInfo; an empty result still writes the
                        // key.
                        String imei = PlatformInfo.getImei();
                        if (!TextUtils.isEmpty(imei)) {
                            query += "&" + key + "=" + imei;
                        } else {
                            query += "&" + key + "=";
                        }
                    } else if (key.equalsIgnoreCase("ver")) {
                        // The "ver" key is filled from DeviceInfoFacade.getFullVersion for this
                        // app's context.
                        String modelName = DeviceInfoFacade.getFullVersion(AppContext.context);
                        if (!TextUtils.isEmpty(modelName)) {
                            query += "&" + key + "=" + modelName;
                        } else {
                            query += "&" + key + "=";
                        }
                    } else if (key.equalsIgnoreCase("sid")) {
                        // Both branches for "sid" write the key with an empty value.
                        String sid = "";
                        if (!TextUtils.isEmpty(sid)) {
                            query += "&" + key + "=";
                        } else {
                            query += "&" + key + "=";
                        }
                    }
                }
            }
        }
        // An empty input, or one with no recognised keys, returns "", which openWebUrl treats as
        // having no query.
        return query;
    }

    /**
     * Decodes the "url" parameter and, when its host passes TrustedHostChecker, replaces the
     * encrypted query with one rebuilt by buildQueryParams, re-encrypts it, and opens the result
     * in the web view.
     */
    private static boolean openWebUrl(Map<String, String> keyValue, String from) throws Exception {
        JumpStatReporter.reportPageHide();
        // This handler reads "url" rather than "p"; a missing key returns false and the caller
        // opens the home activity.
        String param = keyValue.get("url");
        if (TextUtils.isEmpty(param)) {
            JumpStatReporter.reportExit();
            return false;
        }
        FileLog.logInfo("JumpEntryController", "param:" + param);

        // URL-decodes the parameter; a malformed escape throws, and handleHyperlink2 catches it
        // and falls back.
        String url = URLDecoder.decode(param, "UTF-8");

        Uri uri = Uri.parse(url);
        // A URI without a host or one that fails the checker opens nothing, and control goes
        // straight to the final return.
        if (uri.getHost() != null && TrustedHostChecker.isTrustedHost(url)) {

            String query = "";
            int indexOfQuery = url.indexOf("?");
            if (indexOfQuery != -1 && indexOfQuery != url.length() - 1) {
                String LeftUrl = url.substring(0, indexOfQuery);

                String p = url.substring(indexOfQuery + 1);

                // The text after '?' must be hex of data encrypted with the default key, just like
                // the "p" parameters of the other handlers.
                byte[] bcdBytes = Md5Utils.fromHex(p);
                byte[] sourceBytes = EncryptTool.decryptBytesWithDefaultKey(bcdBytes);
                try {
                    p = new String(sourceBytes, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // The decrypted query only names the fields to fill; buildQueryParams supplies
                // their values on this device.
                query = buildQueryParams(p);
                url = LeftUrl;
            }

            FileLog.logInfo("JumpEntryController", "url = " + url);
            FileLog.logInfo("JumpEntryController", "query length:" + query.length());
            // The leading '&' from buildQueryParams is stripped before the query is encrypted and
            // hex-encoded again with the default key.
            if (!TextUtils.isEmpty(query)) {
                try {
                    query = query.substring(1);
                    FileLog.logError("JumpEntryController", "query length:" + query.length());
                    byte[] bytes = EncryptTool.encryptBytesWithDefaultKey(query.getBytes("UTF-8"));
                    String bcdPoint = Md5Utils.toHex(bytes);
                    query = bcdPoint;

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

            }
            if (url.charAt(url.length() - 1) == '?') {
                url += "p=" + query;
            } else {
                url += "?p=" + query;
            }
            FileLog.logInfo("JumpEntryController", "url:" + url);
            // 处理参数
            Bundle bnd = new Bundle();
            // The rewritten URL is opened with show_more false and JavaScript enabled, as in
            // openWebViewUrl.
            bnd.putString("url", url);
            bnd.putBoolean("show_more", false);
            bnd.putBoolean("jsenabled", true);
            bnd.putString("key_jump_src", from);
            BelnoNorWebViewActivity.jumpToMe(AppContext.context, bnd);
        }
        return true;

    }

    /**
     * Decrypts "p" into a URL string and hands it to openWebview; a decryption that cannot be read
     * as UTF-8 returns false.
     */
    private static boolean handleWxWeb2(Map<String, String> params) throws Exception {
        FileLog.logInfo("JumpEntryController", "handleWxWeb() params = " + params);
        JumpStatReporter.reportPageHide();
        String hexEncryptUrl = params.get("p");
        if (TextUtils.isEmpty(hexEncryptUrl)) {
            JumpStatReporter.reportExit();
            return false;
        }
        FileLog.logInfo("JumpEntryController", "hexEncryptUrl = " + hexEncryptUrl);

        // A null map or missing "p" throws or returns false; the caller treats both as failure and
        // opens the home activity.
        byte[] bcdBytes = Md5Utils.fromHex(hexEncryptUrl);

        byte[] sourceBytes = EncryptTool.decryptBytesWithDefaultKey(bcdBytes);
        String urlString = "";
        try {
            urlString = new String(sourceBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return false;
        }
        FileLog.logInfo("JumpEntryController", "handleWxWeb() urlString = " + urlString);
        // Here urlString starts empty rather than as the raw parameter, so a failed conversion
        // never passes the hex text on.
        WeChatShare.openWebview(urlString);
        return true;
    }

    /**
     * Reads "p" as a serialized GameInfo, reports a counter, and then either installs a finished
     * download or shows the reservation dialog and the transfer centre.
     */
    private static boolean openGameReservation(final Map<String, String> params) throws Exception {
        FileLog.logInfo("JumpEntryController", "handleGameReservation() params = " + params);
        String hexEncryptUrl = params.get("p");
        if (TextUtils.isEmpty(hexEncryptUrl)) {
            return false;
        }
        FileLog.logInfo("JumpEntryController", "hexEncryptUrl = " + hexEncryptUrl);
        // Unlike the other handlers, "p" is not decrypted here; ObjectCodec.deserialize reads it
        // directly, and a null result returns false.
        GameInfo gameInfo = ObjectCodec.deserialize(hexEncryptUrl, GameInfo.class);
        if (gameInfo == null) {
            return false;
        }
        SoftUseUploadController.reportCount(32751, false);
        // A finished download is installed straight away and no screen is opened.
        if (GameReservationHelper.isDownloadFinished(gameInfo)) {
            GameReservationHelper.installDownloadedGame(gameInfo);
        } else {
            // 弹出预约弹窗
            GameReservationHelper.jumpToGameDialog(gameInfo);
            // After the dialog is requested, the transfer centre is started with EXTRA_FROM set to
            // the GAME_RESERVATION scene value.
            Intent newIntent = new Intent(AppContext.context, FileTransferCenterActivity.class);
            newIntent.putExtra(TransferCenterJumpUtils.EXTRA_FROM, ObterelEntryScene.GAME_RESERVATION.toInt());
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppContext.context.startActivity(newIntent);
        }
        return true;
    }

    /**
     * Decrypts "p" into six "@@"-separated fields, reports a share counter chosen by class name
     * and share target, and starts a webpage share.
     */
    private static boolean handleShare(final Map<String, String> keyValue) throws Exception {
        JumpStatReporter.reportPageShow();
        String param = keyValue.get("p");
        if (TextUtils.isEmpty(param)) {
            JumpStatReporter.reportExit();
            return false;
        }

        byte[] bcdBytes = Md5Utils.fromHex(param);
        byte[] sourceBytes = EncryptTool.decryptBytesWithDefaultKey(bcdBytes);
        try {
            param = new String(sourceBytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        FileLog.logInfo("JumpEntryController", param);
        // The field order is class name, title, description, image URL, friend flag and detail
        // URL; String.split drops trailing empty strings, so "A@@t@@d@@i@@0@@" gives five fields
        // and returns false.
        String[] array = param.split("@@");
        if (array.length != 6) {
            return false;
        }
        String clsName = array[0];
        String title = array[1];
        String description = array[2];
        String imageUrl = array[3];
        // Only the exact text "1" selects sharing to a friend; any other value selects the other
        // share target.
        boolean isFriend = array[4].equals("1");
        String detailUrl = array[5];
        FileLog.logInfo("JumpEntryController", clsName);
        FileLog.logInfo("JumpEntryController", title);
        FileLog.logInfo("JumpEntryController", description);
        FileLog.logInfo("JumpEntryController", imageUrl);
        FileLog.logInfo("JumpEntryController", "isShareToFriend" + isFriend);
        FileLog.logInfo("JumpEntryController", detailUrl);

        // getTargetConfig may return null for a class name it does not know, in which case no
        // counter is reported but the share still proceeds.
        IntPair intPair = JumpFuncModel.getTargetConfig(clsName);

        if (intPair != null) {
            if (isFriend) {
                SoftUseUploadController.reportCount(intPair.first, false);
            } else {
                SoftUseUploadController.reportCount(intPair.second, false);
            }
        }

        // The class name is passed along with the share content to shareWebpage.
        WeChatShare.shareWebpage(isFriend, title, description, imageUrl, detailUrl, clsName);


        return true;
    }

    /**
     * Returns a new empty HashMap when the query is null or empty, otherwise whatever
     * JumpUriBuilder.parseAmpParams builds from the raw query.
     */
    private static Map<String, String> parseUri2(Uri uri) {
        String query = uri.getQuery();

        Map<String, String> keyValue = new HashMap<String, String>();

        // Uri.getQuery returns the decoded query, so parseAmpParams receives text with
        // percent-escapes already resolved.
        if (!TextUtils.isEmpty(query)) {
            FileLog.logInfo("JumpEntryController", "parseUri() query != null");
            keyValue = JumpUriBuilder.parseAmpParams(query);
        } else {
            FileLog.logInfo("JumpEntryController", "parseUri() query = null");
        }
        FileLog.logInfo("JumpEntryController", "parseUri() keyValue = " + keyValue);
        return keyValue;
    }


    /**
     * Loads a class by name only when the name contains one of four listed package substrings;
     * empty names, names outside them and unknown classes all give null.
     */
    private static Class<?> loadClassByName(String name) {

        if (TextUtils.isEmpty(name)) {
            return null;
        }

        // The check is contains, not startsWith, so the substring may appear anywhere in the name;
        // e.g. "java.lang.String" contains none of them and returns null.
        if (!(name.contains("com.tencent.belnonor")) && !(name.contains("com.tencent.qqpim")) && !(name.contains("com.tencent.transfer")) && !(name
                .contains("com.tencent.t4p"))) {
            return null;
        }

        // Class.forName also initialises the class; a missing class is logged and gives null, and
        // the caller substitutes the home activity.
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            FileLog.logError("JumpEntryController", "getClassObject() ClassNotFoundException");
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Opens an external package through its launch intent with fixed extras; it does nothing when
     * context is null or the package has no launch intent.
     */
    public static void jumpToQQSecurePrivateSms(Context context) {

        FileLog.logInfo("JumpEntryController", "jumpToQQSecuePrivateSms()");

        if (context != null) {

            // getLaunchIntentForPackage returns null when the package is not installed or has no
            // launcher activity, and that case is skipped.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.qqpimsecure");
            if (launchIntent != null) {

                launchIntent.putExtra("platform_Id", "belnonor");
                launchIntent.putExtra("dest_view", 0x870021);
                launchIntent.putExtra("91ZKFQ", true);
                launchIntent.putExtra("AqSwLA", true);
                // setFlags replaces any flags the launch intent already had with NEW_TASK and
                // MULTIPLE_TASK.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                context.startActivity(launchIntent);
            }
        }
    }

    /**
     * Same launch as jumpToQQSecurePrivateSms with a different dest_view, but only when the
     * installed version code is above 1246; older versions are only launched through AppLauncher.
     */
    public static void jumpToQQSecureWechatClean(Context context) {

        FileLog.logInfo("JumpEntryController", "jumpToQQSecueWechatClean()");
        if (context != null) {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.qqpimsecure");
            // The version code is read even when launchIntent is null; with a version above 1246
            // and no launch intent, nothing is started.
            int versionCode = DeviceInfoFacade.getVersionCode("com.tencent.qqpimsecure");
            if (versionCode > 1246) {
                Log.i("JumpEntryController", "jumpToQQSecueWechatClean version code: " + versionCode);
                if (launchIntent != null) {
                    launchIntent.putExtra("platform_Id", "belnonor");
                    launchIntent.putExtra("dest_view", 0x1570009);
                    launchIntent.putExtra("91ZKFQ", true);
                    launchIntent.putExtra("AqSwLA", true);
                    launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        context.startActivity(launchIntent);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // This branch uses AppLauncher without the extras, so the destination view is not
                // passed.
                AppLauncher.launchApp("com.tencent.qqpimsecure");
            }
        }
    }

    /**
     * Starts an explicit activity in an external package, passing this app's package name and the
     * default show channel; the same channel is used by getShowChannel's default branch.
     */
    public static void jumpToQuickLoad(Context context) {

        String platformId = context.getPackageName();
        String showChannel = "102792";

        Intent intent = new Intent();
        // setClassName names the component directly, so no launcher lookup is done; if the
        // component does not exist, startActivity throws and the catch below swallows it.
        intent.setClassName("com.tencent.qqpimsecure", "com.tencent.server.fore.QuickLoadActivity");
        intent.setAction("android.intent.action.VIEW");
        intent.putExtra("platform_id", platformId);
        intent.putExtra("show_channel", showChannel);
        intent.putExtra("dest_view", 0xAB0001);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        // Any Throwable, including ActivityNotFoundException when the package is absent, is only
        // printed.
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Same launch as jumpToQuickLoad but aimed at another package, and with the show channel
     * chosen from destView.
     */
    public static void jumpToCleanQuickLoad(int destView, Context context) {

        String platformId = context.getPackageName();

        // destView selects only the show_channel extra; the dest_view extra below stays fixed.
        String showChannel = getShowChannel(destView);

        Intent intent = new Intent();
        intent.setClassName("android.lite.clean", "com.tencent.server.fore.QuickLoadActivity");
        intent.setAction("android.intent.action.VIEW");
        intent.putExtra("platform_id", platformId);
        intent.putExtra("show_channel", showChannel);
        intent.putExtra("dest_view", 0xAB0001);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the other cleaning package through its launch intent with the same fixed extras as
     * jumpToQQSecureWechatClean; it does nothing when context is null or the package has no launch
     * intent.
     */
    public static void jumpToLiteClean(int destView, Context context) {

        if (context != null) {
            // There is no try/catch here, so an exception from startActivity reaches the caller.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("android.lite.clean");
            if (launchIntent != null) {
                launchIntent.putExtra("platform_Id", "belnonor");
                launchIntent.putExtra("dest_view", 0x1570009);
                launchIntent.putExtra("91ZKFQ", true);
                launchIntent.putExtra("AqSwLA", true);
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                context.startActivity(launchIntent);
            }
        }
    }

    /**
     * Opens a flutter page by route name; a blank route returns false, and the handleHyperlink2
     * caller then opens the home activity.
     */
    public static boolean openPageRoute(String url, Map<String, String> keyValue) {
        if (StringUtil.isBlank(url)) {
            return false;
        }

        // Only one leading slash is removed, e.g. "/home/page" becomes "home/page" and "//x"
        // becomes "/x".
        if (url.startsWith("/")) {
            url = url.substring(1);// 去掉开头的'/'
        }

        JumpStatReporter.reportHuaweiSource(keyValue, url);
        // The router gets its own HashMap copy of the parameters, or an empty map when keyValue is
        // null, so changes on either side do not affect the other.
        return PageRouter.openPageByUrl(AppContext.context, url, keyValue == null ? new HashMap<>() : new HashMap<>(keyValue), 0);
    }

    /**
     * Maps destView values 0 to 4 to five fixed channel strings; for example 2 gives "102833", and
     * any other value, including negatives, gives the default "102792".
     */
    private static String getShowChannel(int destView) {
        switch (destView) {
            case 0:
                return "102823";
            case 1:
                return "102824";
            case 2:
                return "102833";
            case 3:
                return "102831";
            case 4:
                return "102834";
            default:
                return "102792";
        }
    }
}
