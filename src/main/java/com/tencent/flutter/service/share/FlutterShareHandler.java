/*
 * Routes a CustomShareMethod to QQ, WeChat friends or WeChat moments. share() picks the channel
 * from shareType and checks that the target app is installed. If it is missing, share() shows a
 * toast and reports false; otherwise it dispatches on contentType to a web page or image helper
 * and reports true. Web pages go through the QqShareHelper and WxShareHelper wrappers, while
 * images are moved into FileShareConfig.FILE_SHARE_PATH and sent as an ACTION_SEND intent aimed at
 * a fixed activity of the target app. The instance holds no fields, so the singleton is only a
 * shared entry point.
 */
package com.tencent.flutter.service.share;

import wxshare.WxShareHelper;

import qqshare.QqShareHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.idlefish.flutterboost.FlutterBoost;
import com.tencent.belnonor.common.software.InstalledAppScanner;
import com.tencent.qqpim.sdk.apps.soft.LocalAppInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.wscl.wslib.platform.PlatformFileUtils;

import java.io.File;
import java.util.List;

import app.util4.MainThread2;

import guide.GuideViewFactory;

import bratetec.AppContextHolder;

/**
 * 精简分享类
 */
public class FlutterShareHandler {

    /**
     * Package and activity names that the image intents target by explicit class name; WECHAT and
     * FRIEND_CIRCLE name the same package, so both WeChat routes pass or fail the same install
     * check.
     */
    public static final String WECHAT = "com.tencent.mm";
    public static final String WECHAT_ACTIVITY = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String FRIEND_CIRCLE = "com.tencent.mm";
    public static final String FRIEND_CIRCLE_ACTIVITY = "com.tencent.mm.ui.tools.ShareToTimeLineUI";
    public static final String QQ = "com.tencent.mobileqq";
    public static final String QQ_ACTIVITY = "com.tencent.mobileqq.activity.JumpActivity";

    /**
     * Receives true once a share has been handed to the target app and false when the app is
     * missing; it does not report whether the user finished sharing.
     */
    public interface SharaCallback {
        void onSuccess(boolean success);
    }

    private FlutterShareHandler() {
    }

    /**
     * Double-checked locking: volatile makes the assignment visible to other threads before they
     * skip the synchronized block.
     */
    private static volatile FlutterShareHandler instance;
    public static FlutterShareHandler getInstance() {
        if (null == instance) {
            synchronized (FlutterShareHandler.class) {
                if (null == instance) {
                    instance = new FlutterShareHandler();
                }
            }
        }
        return instance;
    }

    /**
     * Requires non-null arguments. shareType values other than 1, 2 and 4 fall through without
     * calling the callback, and a contentType other than 0 or 1 still reports true although
     * nothing is sent.
     */
    public void share(CustomShareMethod customShareMethod, SharaCallback callback) {
        switch (customShareMethod.shareType) {
            case 1: // QQ
                // The QQ route runs as a Runnable posted through MainThread2, while the WeChat
                // routes below run inline on the caller's thread, so callback timing differs per
                // channel.
                MainThread2.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isInstalled(QQ)) {
                            callback.onSuccess(false);
                            showToast("未安装QQ，无法分享");
                        } else {
                            shareToQQ(customShareMethod);
                            callback.onSuccess(true);
                        }
                    }
                });
                break;

            case 2: // 微信好友
                if (!isInstalled(WECHAT)) {
                    showToast("未安装微信，无法分享");
                    callback.onSuccess(false);
                } else {
                    shareToWeChat(customShareMethod);
                    callback.onSuccess(true);
                }
                break;

            case 4: // 微信朋友圈
                if (!isInstalled(FRIEND_CIRCLE)) {
                    showToast("未安装微信，无法分享");
                    callback.onSuccess(false);
                } else {
                    shareToFriendCircle(customShareMethod);
                    callback.onSuccess(true);
                }
                break;
        }
    }

    private void shareToQQ(CustomShareMethod shareMethod) {
        switch (shareMethod.contentType) {
            case 0:
                // The first file URL serves as the thumbnail image for the web page card.
                shareWebPageToQQ(shareMethod.title, shareMethod.fileURLs.get(0),
                        shareMethod.desc, shareMethod.webPageURL, new IUiListener() {
                            @Override
                            public void onComplete(Object response) {

                            }

                            @Override
                            public void onError(UiError error) {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                break;

            case 1:
                shareImgToQQ(shareMethod.fileURLs.get(0));
                break;
        }
    }

    public void shareWebPageToQQ(String title, String imageUrl, String desc, String webUrl, IUiListener listener) {
        // Needs a non-null current FlutterBoost activity to host the QQ share.
        QqShareHelper.shareWebPage(FlutterBoost.instance().currentActivity(), title, imageUrl, desc ,webUrl, new IUiListener() {
            @Override
            public void onComplete(Object response) {

            }

            @Override
            public void onError(UiError error) {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    public void shareImgToQQ(String url) {
        File file = new File(url.replace("file://", ""));

        File dirFile = new File(FileShareConfig.FILE_SHARE_PATH);
        // The share folder is created on first use so the move has a destination.
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File targetFile = new File(FileShareConfig.FILE_SHARE_PATH + File.separator + file.getName());
        // A same-named file from an earlier share is removed so the move can take its place;
        // shares of equally named files replace each other.
        if (targetFile.exists()) {
            targetFile.delete();
        }

        // The source is moved, not copied, so on success it no longer exists at its original path;
        // the result feeds only the log line, and the intent is built either way.
        boolean remaneok = PlatformFileUtils.rename(file.getPath(), targetFile.getPath());
        if (remaneok) {
            Log.i("Text", "remaneok");
        }
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(AppContextHolder.context, "com.tencent.belnonor.fileprovider", targetFile);
        }
        Intent qqIntent = new Intent(Intent.ACTION_SEND);
        // The grant flags let the receiving app open the content URI without holding storage
        // permission itself.
        qqIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        qqIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        qqIntent.addFlags(524288);
        qqIntent.putExtra(Intent.EXTRA_STREAM, uri);
        qqIntent.setType(GuideViewFactory.getMimeType(targetFile));
        // An explicit class name skips the system chooser and opens the target app's share screen
        // directly.
        qqIntent.setClassName(QQ, QQ_ACTIVITY);
        FlutterBoost.instance().currentActivity().startActivity(qqIntent);
    }

    private void shareToWeChat(CustomShareMethod shareMethod) {

        switch (shareMethod.contentType) {
            case 0:
                shareWebPageToWeChat(shareMethod.title, shareMethod.fileURLs.get(0),
                        shareMethod.desc, shareMethod.webPageURL);
                break;

            case 1:
                shareImgToWeChat(shareMethod.fileURLs.get(0));
                break;
        }
    }

    public void shareImgToWeChat(String url) {
        File file = new File(url.replace("file://", ""));

        File dirFile = new File(FileShareConfig.FILE_SHARE_PATH + File.separator);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File targetFile = new File(FileShareConfig.FILE_SHARE_PATH + File.separator + file.getName());
        if (targetFile.exists()) {
            targetFile.delete();
        }

        boolean remaneok = PlatformFileUtils.rename(file.getPath(), targetFile.getPath());
        if (remaneok) {
            Log.i("Text", "remaneok");
        }
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(AppContextHolder.context, "com.tencent.belnonor.fileprovider", targetFile);
        }
        Intent qqIntent = new Intent(Intent.ACTION_SEND);
        // Only read access is granted here, while the QQ and moments image routes also grant write
        // access.
        qqIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        qqIntent.addFlags(524288);
        qqIntent.putExtra(Intent.EXTRA_STREAM, uri);
        qqIntent.setType(GuideViewFactory.getMimeType(targetFile));
        qqIntent.setClassName(WECHAT, WECHAT_ACTIVITY);
        FlutterBoost.instance().currentActivity().startActivity(qqIntent);
    }

    public void shareWebPageToWeChat(String title, String imageUrl, String desc, String webUrl) {
        // The leading false selects the friend-chat target, as opposed to true in
        // shareWebPageToFriendCircle; WxShareHelper takes desc before imageUrl, so the argument
        // order differs from this method's parameters.
        WxShareHelper.shareWebPage(false, title, desc , imageUrl, webUrl, null);
    }

    private void shareToFriendCircle(CustomShareMethod shareMethod) {
        switch (shareMethod.contentType) {
            case 0:
                shareWebPageToFriendCircle(shareMethod.title, shareMethod.fileURLs.get(0),
                        shareMethod.desc, shareMethod.webPageURL);
                break;

            case 1:
                shareImgToFriendCircle(shareMethod.fileURLs.get(0));
                break;
        }
    }

    public void shareImgToFriendCircle(String url) {
        // Same move-and-send steps as shareImgToQQ, aimed at the moments activity.
        File file = new File(url.replace("file://", ""));

        File dirFile = new File(FileShareConfig.FILE_SHARE_PATH);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        File targetFile = new File(FileShareConfig.FILE_SHARE_PATH + File.separator + file.getName());
        if (targetFile.exists()) {
            targetFile.delete();
        }

        boolean remaneok = PlatformFileUtils.rename(file.getPath(), targetFile.getPath());
        if (remaneok) {
            Log.i("Text", "remaneok");
        }
        Uri uri;
        if (Build.VERSION.SDK_INT < 24) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(AppContextHolder.context, "com.tencent.belnonor.fileprovider", targetFile);
        }
        Intent qqIntent = new Intent(Intent.ACTION_SEND);
        qqIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        qqIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        qqIntent.addFlags(524288);
        qqIntent.putExtra(Intent.EXTRA_STREAM, uri);
        qqIntent.setType(GuideViewFactory.getMimeType(targetFile));
        qqIntent.setClassName(FRIEND_CIRCLE, FRIEND_CIRCLE_ACTIVITY);
        FlutterBoost.instance().currentActivity().startActivity(qqIntent);
    }

    public void shareWebPageToFriendCircle(String title, String imageUrl, String desc, String webUrl) {
        WxShareHelper.shareWebPage(true, title, desc ,imageUrl, webUrl, null);
    }

    /**
     * Scans the full installed-app list on every call and compares package names exactly,
     * returning false when no entry matches; each share() call pays for one scan.
     */
    public static boolean isInstalled(String packageName) {
        boolean ret = false;
        InstalledAppScanner installedAppScanner = new InstalledAppScanner(AppContextHolder.context);
        List<LocalAppInfo> infoList = installedAppScanner.scan(true, false, true, false ,false);
        for (LocalAppInfo info : infoList) {
            if (info.getPackageName().equals(packageName)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    private void showToast(String content) {
        // Uses the application context, so the toast does not depend on a live activity.
        Toast.makeText(AppContextHolder.context, content, Toast.LENGTH_SHORT).show();
    }
}
