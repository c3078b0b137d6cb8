/*
 * Carries out share requests from the Flutter side by sending content to QQ, WeChat or the WeChat
 * timeline. share first checks that the target package is installed, and if it is not, shows a
 * toast and reports false. Otherwise it dispatches by content type. Web pages go through the QQ
 * login provider or WeChatShare. Images are copied into the share directory and sent with an
 * explicit ACTION_SEND intent, started from the current FlutterBoost activity. The callback only
 * says whether the hand-off was started, not whether the user finished sharing.
 */
package com.tencent.belnonor.flutter.service.share;

import app.ui.util.WeChatShare;

import login.provider.QqLoginProvider;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.idlefish.flutterboost.FlutterBoost;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.wscl.wslib.platform.FileUtils;

import java.io.File;
import java.util.List;

import app.util4.MainThread2;

import app.share.FileTypeHelper;

import app.AppContext;

/**
 * share 功能处理类
 */
public class FlutterShareHandler {

    /**
     * Receives true once a share hand-off has been issued, and false when the target app is
     * missing.
     */
    public interface SharaCallback {

        void onSuccess(boolean success);

    }

    public static final String WECHAT = "com.tencent.mm";
    public static final String QQ = "com.tencent.mobileqq";
    /**
     * Same package as WECHAT: the timeline is reached through WeChat, with a different activity.
     */
    public static final String FRIEND_CIRCLE = "com.tencent.mm";


    /**
     * Explicit activity names used so each intent goes straight to the target screen instead of a
     * chooser.
     */
    public static final String WECHAT_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String QQ_ACTIVITY = "com.tencent.mobileqq.activity.JumpActivity";
    public static final String FRIEND_CIRCLE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";


    /**
     * volatile so the unlocked first read in getInstance sees a fully built object.
     */
    private static volatile FlutterShareHandler instance;

    private FlutterShareHandler() {

    }

    /**
     * Double-checked locking: the lock ensures only one instance is ever built, and later calls
     * skip the lock.
     */
    public static FlutterShareHandler getInstance() {
        if (instance == null) {
            synchronized (FlutterShareHandler.class) {
                if (instance == null) {
                    instance = new FlutterShareHandler();
                }
            }
        }
        return instance;
    }

    /**
     * shareType 1 is QQ, 2 WeChat and 4 the timeline. Any other value returns without calling the
     * callback at all.
     */
    public void share(CustomShareMethod customShareMethod, SharaCallback sharaExecutor) {
        switch (customShareMethod.shareType) {
            case 1:
                // Captured into final locals for use inside the Runnable.
                final CustomShareMethod method = customShareMethod;
                final SharaCallback callback = sharaExecutor;
                // Only the QQ path is posted to the main thread, so its callback arrives later.
                // The WeChat and timeline paths, including their toasts and callbacks, run on the
                // caller's thread.
                MainThread2.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInstalled(QQ)) {
                            callback.onSuccess(false);
                            showToast("未安装QQ，无法分享");

                        } else {
                            shareToQQ(method);
                            // True means the QQ share was launched, not that the user completed
                            // it.
                            callback.onSuccess(true);

                        }

                    }
                });
                break;
            case 2:
                if (!isInstalled(WECHAT)) {
                    showToast("未安装微信，无法分享");
                    sharaExecutor.onSuccess(false);

                } else {
                    shareToWeChat(customShareMethod);
                    sharaExecutor.onSuccess(true);

                }
                break;
            case 4:
                // This checks the WeChat package, because FRIEND_CIRCLE equals WECHAT.
                if (!isInstalled(FRIEND_CIRCLE)) {
                    showToast("未安装微信，无法分享");
                    sharaExecutor.onSuccess(false);

                } else {
                    shareToFriendCircle(customShareMethod);
                    sharaExecutor.onSuccess(true);

                }
                break;
        }
    }

    /**
     * ======================== qq
     */
    private void shareToQQ(CustomShareMethod customShareMethod) {
        // contentType 0 shares a web page and 1 an image. Both use only fileURLs.get(0), which
        // throws on an empty list. Other types do nothing.
        switch (customShareMethod.contentType) {
            case 0:
                shareWebPageToQQ(customShareMethod.title, customShareMethod.fileURLs.get(0), customShareMethod.desc,
                        customShareMethod.webPageURL, new IUiListener() {
                            @Override
                            public void onComplete(Object o) {

                            }

                            @Override
                            public void onError(UiError uiError) {

                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onWarning(int i) {

                            }
                        });
                break;
            case 1:
                shareImgToQQ(customShareMethod.fileURLs.get(0));
                break;
        }
    }

    public void shareWebPageToQQ(String title, String fileUrl, String desc, String webPageUrl, IUiListener listener) {
        // Launches the QQ share from the current FlutterBoost activity; fileUrl goes in after
        // title and before desc.
        QqLoginProvider.shareToQq(FlutterBoost.instance().currentActivity(), title, fileUrl,
                desc, webPageUrl, new IUiListener() {
                    @Override
                    public void onComplete(Object o) {

                    }

                    @Override
                    public void onError(UiError uiError) {

                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onWarning(int i) {

                    }
                });
    }

    public void shareImgToQQ(String filePathUrl) {
        // 先创建本地文件
        String filePath = filePathUrl.replace("file://", "");
        File originFile = new File(filePath);
        // Creates the share directory along with any missing parents.
        File fileShareDir = new File(FileShareConfig.FILE_SHARE_PATH);
        if (!fileShareDir.exists()) {
            fileShareDir.mkdirs();
        }

        // The copy keeps the source file's name, so an earlier copy with the same name is deleted
        // first.
        File file = new File(FileShareConfig.FILE_SHARE_PATH + File.separator + originFile.getName());
        if (file.exists()) {
            file.delete();
        }

        // The send below goes ahead whether or not the copy succeeds.
        if (FileUtils.copyFile(originFile.getPath(), file.getPath())) {
            Log.i("Text", "remaneok");
        }

        Uri uri = null;
        // Below API 24 a file URI of the original file is sent. From 24 on, a content URI for the
        // copy comes from FileProvider, which throws unless that authority is declared and its
        // paths cover the share directory.
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(originFile);
        } else {
            uri = FileProvider.getUriForFile(AppContext.context, "com.tencent.belnonor.fileprovider", file);
        }


        Intent intent = new Intent(Intent.ACTION_SEND);
        // The grants let the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The MIME type is derived from the copy's file name.
        String mime = FileTypeHelper.getMimeType(file);
        intent.setType(mime);
        ComponentName comp = new ComponentName(QQ, QQ_ACTIVITY);
        intent.setComponent(comp);
        // Requires a current FlutterBoost activity to start from.
        FlutterBoost.instance().currentActivity().startActivity(intent);
    }

    /**
     * ====================qq
     */

    /**
     * ========================wechat
     */
    private void shareToWeChat(CustomShareMethod customShareMethod) {
        // Same dispatch as for QQ: 0 is a web page, 1 an image, and both read only the first file
        // URL.
        switch (customShareMethod.contentType) {
            case 0:
                shareWebPageToWeChat(customShareMethod.title, customShareMethod.fileURLs.get(0), customShareMethod.desc,
                        customShareMethod.webPageURL);
                break;
            case 1:
                shareImgToWeChat(customShareMethod.fileURLs.get(0));
                break;
        }
    }

    /**
     * Same copy-and-send steps as shareImgToQQ, but aimed at WeChat's image share activity and
     * granting read access only.
     */
    public void shareImgToWeChat(String filePathUrl) {
        // 先创建本地文件
        String filePath = filePathUrl.replace("file://", "");
        File originFile = new File(filePath);
        // The trailing separator still names the same directory as in the other image paths.
        File fileShareDir = new File(FileShareConfig.FILE_SHARE_PATH + File.separator);
        if (!fileShareDir.exists()) {
            fileShareDir.mkdirs();
        }

        File file = new File(FileShareConfig.FILE_SHARE_PATH + File.separator + originFile.getName());
        if (file.exists()) {
            file.delete();
        }
        if (FileUtils.copyFile(originFile.getPath(), file.getPath())) {
            Log.i("Text", "remaneok");
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(originFile);
        } else {
            uri = FileProvider.getUriForFile(AppContext.context, "com.tencent.belnonor.fileprovider", file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        String mime = FileTypeHelper.getMimeType(file);
        intent.setType(mime);
        ComponentName comp = new ComponentName(WECHAT, WECHAT_ACTIVITY);
        intent.setComponent(comp);
        FlutterBoost.instance().currentActivity().startActivity(intent);
    }

    public void shareWebPageToWeChat(String title, String fileUrl, String desc, String webPageUrl) {
        // The leading flag is false here and true in the timeline variant, the only difference
        // between the two; desc comes before fileUrl in this call.
        WeChatShare.shareWebpageAsync(false, title, desc, fileUrl, webPageUrl, null);
    }

    /**
     * =================wechat
     */


    /**
     * ========================frien_circle
     */

    /**
     * 分享到朋友区
     *
     * @param customShareMethod
     */
    private void shareToFriendCircle(CustomShareMethod customShareMethod) {
        // Same dispatch as the other targets: 0 is a web page, 1 an image, and both read only
        // fileURLs.get(0).
        switch (customShareMethod.contentType) {
            case 0:
                shareWebPageToFriendCircle(customShareMethod.title, customShareMethod.fileURLs.get(0), customShareMethod.desc,
                        customShareMethod.webPageURL);
                break;
            case 1:
                shareImgToFriendCircle(customShareMethod.fileURLs.get(0));
                break;
        }
    }

    /**
     * Same copy-and-send steps as shareImgToQQ, with both grants, aimed at WeChat's timeline
     * activity.
     */
    public void shareImgToFriendCircle(String filePathUrl) {
        // 先创建本地文件
        String filePath = filePathUrl.replace("file://", "");
        File originFile = new File(filePath);
        File fileShareDir = new File(FileShareConfig.FILE_SHARE_PATH);
        if (!fileShareDir.exists()) {
            fileShareDir.mkdirs();
        }

        File file = new File(FileShareConfig.FILE_SHARE_PATH + File.separator + originFile.getName());
        if (file.exists()) {
            file.delete();
        }
        if (FileUtils.copyFile(originFile.getPath(), file.getPath())) {
            Log.i("Text", "remaneok");
        }
        Uri uri = null;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(originFile);
        } else {
            uri = FileProvider.getUriForFile(AppContext.context, "com.tencent.belnonor.fileprovider", file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        String mime = FileTypeHelper.getMimeType(file);
        intent.setType(mime);
        // Pairs the WeChat package with the timeline activity.
        ComponentName comp = new ComponentName(WECHAT, FRIEND_CIRCLE_ACTIVITY);
        intent.setComponent(comp);
        FlutterBoost.instance().currentActivity().startActivity(intent);
    }

    public void shareWebPageToFriendCircle(String title, String fileUrl, String desc, String webPageUrl) {
        // true is the only argument that differs from shareWebPageToWeChat.
        WeChatShare.shareWebpageAsync(true, title, desc, fileUrl, webPageUrl, null);
    }

    /**
     * ==============frien_circle
     */

    public static boolean isInstalled(String packageName) {
        // Scans the installed app list again on every call and looks for an exact package name
        // match. The five flags are passed to the scanner as they are, and an empty list gives
        // false.
        LocalAppScanner appScanner = new LocalAppScanner(AppContext.context);
        List<LocalAppInfo> list = appScanner.getAppList(true, false, true, false, false);
        for (LocalAppInfo app : list) {
            if (app.getPackageName().equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private void showToast(String tip) {
        // Uses the application context, so no activity is needed. A Toast still needs a Looper
        // thread, and the WeChat branches call this on the caller's thread.
        Toast.makeText(AppContext.context, tip, Toast.LENGTH_SHORT).show();
    }
}
