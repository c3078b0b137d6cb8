/*
 * Routes a share request to QQ, a WeChat chat or the WeChat timeline. share checks that the target
 * app is installed, calls a per-app method that switches on contentType, then reports through
 * SharaCallback. Web pages go to QqShareHelper or WeChatShareService. Images are copied into
 * FileShareConfig.FILE_SHARE_PATH and sent by an explicit ACTION_SEND intent from the current
 * FlutterBoost activity. The only state is the lazily built singleton.
 */
package com.tencent.flutter_core.service.share;

import bratetec.AppContextHolder;
import wechatshare.WeChatShareService;
import qqshare.QqShareHelper;
import wxtoken.WxTokenService;
import cornerad.CornerAdView;
import app.util4.MainThread2;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.idlefish.flutterboost.FlutterBoost;
import proxy.core.ServiceLocator;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.wscl.wslib.platform.FileUtil;

import java.io.File;
import executor.BackgroundExecutor;

public class FlutterShareHandler {

    /**
     * 微信
     */
    public static final String WECHAT = "com.tencent.mm";
    public static final String WECHAT_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI";

    /**
     * 朋友圈
     */
    public static final String FRIEND_CIRCLE = WECHAT;
    /**
     * FRIEND_CIRCLE is the WeChat package, so timeline shares pass the same install check as chats
     * and differ only in this activity.
     */
    public static final String FRIEND_CIRCLE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    public static final String QQ = "com.tencent.mobileqq";
    public static final String QQ_ACTIVITY = "com.tencent.mobileqq.activity.JumpActivity";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile FlutterShareHandler instance;

    private FlutterShareHandler() {

    }

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls lock-free, and the
     * second test inside the lock stops two racing threads from each creating an instance.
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
     * true is sent after the per-app method returns and false when the target app is missing; no
     * result from the target app comes back.
     */
    public interface SharaCallback {

        void onSuccess(boolean share);
    }

    /**
     * method must be non-null. shareType 1 runs on BackgroundExecutor, so its callback fires on
     * that thread after share returns; 2 and 4 call back on the caller's thread. Any other
     * shareType returns without calling back, and an exception in a per-app method skips the
     * callback.
     */
    public void share(CustomShareMethod method, final SharaCallback callback) {

        switch (method.shareType) {
            case 1:
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (!CornerAdView.isAppInstalled(AppContextHolder.context, QQ)) {
                            callback.onSuccess(false);
                            showToast("未安装QQ，无法分享");
                        } else {
                            shareToQQ(method);
                            callback.onSuccess(true);
                        }

                    }
                });
                break;
            case 2:
                if (!CornerAdView.isAppInstalled(AppContextHolder.context, WECHAT)) {
                    showToast("未安装微信，无法分享");
                    callback.onSuccess(false);
                } else {
                    shareToWeChat(method);
                    callback.onSuccess(true);
                }
                break;
            case 4:
                if (!CornerAdView.isAppInstalled(AppContextHolder.context, FRIEND_CIRCLE)) {
                    showToast("未安装微信，无法分享");
                    callback.onSuccess(false);
                } else {
                    shareToFriendCircle(method);
                    callback.onSuccess(true);
                }
                break;
            default:
                break;
        }
    }


    private void shareToQQ(CustomShareMethod method) {
        // Only 0 (web page) and 1 (image) start anything; 2 and any other value do nothing, yet
        // share still reports true.
        switch (method.contentType) {

            case 0:
                // The first fileURLs entry becomes the page's image URL; get(0) throws
                // IndexOutOfBoundsException on an empty list.
                shareWebPageToQQ(method.title, method.fileURLs.get(0), method.desc, method.webPageURL, new IUiListener() {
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
                shareImgToQQ(method.fileURLs.get(0));
                break;
            case 2:

                break;
        }
    }

    /**
     * Called from the BackgroundExecutor thread by share; it hands the activity FlutterBoost
     * reports as current to QqShareHelper.
     */
    public void shareWebPageToQQ(String title, String imgUrl, String desc, String webPageURL, IUiListener listener) {
        QqShareHelper.shareWebPage(FlutterBoost.instance().currentActivity(), title, imgUrl,
                desc, webPageURL, new IUiListener() {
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

    public void shareImgToQQ(String imgPath) {
        File file = new File(imgPath.replace("file://", ""));
        File dir = new File(FileShareConfig.FILE_SHARE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file1 = new File(FileShareConfig.FILE_SHARE_PATH
                + File.separator + file.getName());
        if (file1.exists()) {
            file1.delete();
        }

        // The copy result is only logged; the intent is built and sent whether or not the copy
        // succeeded.
        if (FileUtil.copyFile(file.getPath(), file1.getPath())) {

            Log.i("Text", "remaneok");
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(AppContextHolder.context, "com.tencent.belnonor.fileprovider", file1);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(524291);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The MIME type comes from WxTokenService for the copied file, looked up through
        // ServiceLocator.
        intent.setType(ServiceLocator.getInstance().get(WxTokenService.class).getMimeType(file1));
        intent.setClassName(QQ, QQ_ACTIVITY);
        FlutterBoost.instance().currentActivity().startActivity(intent);
    }

    /**
     * 跳转分享微信分享
     */
    private void shareToWeChat(CustomShareMethod method) {
        // Same dispatch as shareToQQ: 0 shares a web page, 1 an image, and 2 or any other value
        // does nothing.
        switch (method.contentType) {
            case 0:
                // fileURLs must hold at least one entry, as get(0) is read even for web pages.
                shareWebPageToWeChat(method.title, method.fileURLs.get(0), method.desc, method.webPageURL);
                break;
            case 1:
                shareImgToWeChat(method.fileURLs.get(0));
                break;
            case 2:

                break;
        }
    }

    /**
     * Same copy-and-send steps as shareImgToQQ, aimed at WeChat's ShareImgUI and using flag value
     * 524289 instead of 524291.
     */
    public void shareImgToWeChat(String imgPath) {
        File file = new File(imgPath.replace("file://", ""));
        File dir = new File(FileShareConfig.FILE_SHARE_PATH + File.separator);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file1 = new File(FileShareConfig.FILE_SHARE_PATH
                + File.separator + file.getName());
        if (file1.exists()) {
            file1.delete();
        }

        if (FileUtil.copyFile(file.getPath(), file1.getPath())) {
            Log.i("Text", "remaneok");
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(AppContextHolder.context, "com.tencent.belnonor.fileprovider", file1);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(524289);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(ServiceLocator.getInstance().get(WxTokenService.class).getMimeType(file1));
        intent.setClassName(WECHAT, WECHAT_ACTIVITY);
        FlutterBoost.instance().currentActivity().startActivity(intent);
    }

    /**
     * Passes false as the first argument of WeChatShareService.share and null as the last;
     * shareWebPageToFriendCircle differs only by passing true.
     */
    public void shareWebPageToWeChat(String title, String imgUrl, String desc, String webPageURL) {
        ServiceLocator.getInstance().get(WeChatShareService.class).share(
                false,
                title,
                desc,
                imgUrl,
                webPageURL,
                null
        );
    }

    /**
     * 跳转分享微信朋友圈
     */
    private void shareToFriendCircle(CustomShareMethod method) {
        switch (method.contentType) {
            case 0:
                shareWebPageToFriendCircle(method.title, method.fileURLs.get(0), method.desc, method.webPageURL);
                break;
            case 1:
                shareImgToFriendCircle(method.fileURLs.get(0));
                break;
            case 2:

                break;
        }
    }

    /**
     * Same steps as shareImgToQQ, including its flag value, but the intent targets WeChat's
     * ShareToTimeLineUI.
     */
    public void shareImgToFriendCircle(String imgPath) {
        File file = new File(imgPath.replace("file://", ""));
        File dir = new File(FileShareConfig.FILE_SHARE_PATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file1 = new File(FileShareConfig.FILE_SHARE_PATH + File.separator + file.getName());
        if (file1.exists()) {
            file1.delete();
        }

        if (FileUtil.copyFile(file.getPath(), file1.getPath())) {
            Log.i("Text", "remaneok");
        }
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(AppContextHolder.context, "com.tencent.belnonor.fileprovider", file1);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.addFlags(524291);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType(ServiceLocator.getInstance().get(WxTokenService.class).getMimeType(file1));
        intent.setClassName(FRIEND_CIRCLE, FRIEND_CIRCLE_ACTIVITY);
        FlutterBoost.instance().currentActivity().startActivity(intent);
    }

    public void shareWebPageToFriendCircle(String title, String imgUrl, String desc, String webPageURL) {
        ServiceLocator.getInstance().get(WeChatShareService.class).share(
                true,
                title,
                desc,
                imgUrl,
                webPageURL,
                null
        );
    }

    private void showToast(String desc) {
        Toast.makeText(AppContextHolder.context, desc, Toast.LENGTH_SHORT).show();
    }
}
