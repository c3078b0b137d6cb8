/*
 * Builds a promotional install page for a cleaning app and opens the in-app rubbish-clean screen.
 * jumpToCleanInstall assembles three fixed feature items. It then picks a download address and an
 * app id from the same appType through two parallel switches, and passes everything to
 * AppInstallActivity.jumpToMe. openRubbishClean starts RubbishCleanActivity, then registers the
 * caller's listener.
 */
package com.tencent.belnonor.jumpcontroller;

import android.app.Activity;
import android.content.Intent;

import app.AppContext;

import com.tencent.belnonor.apps.rubbishclean.ui.RubbishCleanActivity;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.ui.synccontact.AppInstallActivity;
import com.tencent.belnonor.ui.synccontact.InstallItemInfo;

import java.util.ArrayList;

public class CleanGuideLauncher {
    private static String securePackageName = "com.tencent.qqpimsecure";

    /**
     * Only appType 0 to 4 have entries in getCleanUrl and getCleanAppId; any other number passes
     * empty strings for both the address and the id, while the items and page texts stay the same.
     */
    public static void jumpToCleanInstall(int appType) {
        ArrayList<InstallItemInfo> installItemList = new ArrayList<>();
        InstallItemInfo clearItem = new InstallItemInfo();
        clearItem.title = "检测微信聊天垃圾";
        clearItem.message = "一键清理释放手机空间";
        clearItem.iconUrl = "http://img.example/public/Android/pic/lite_clean_01.png";

        InstallItemInfo garbageItem = new InstallItemInfo();
        garbageItem.title = "微信文件整理小助手";
        garbageItem.message = "帮你整理微信珍贵照片视频";
        garbageItem.iconUrl = "http://img.example/public/Android/pic/lite_clean_02.png";

        InstallItemInfo cacheItem = new InstallItemInfo();
        cacheItem.title = "手机垃圾多导致卡顿？";
        cacheItem.message = "一键清理更干净更爽快";
        cacheItem.iconUrl = "http://img.example/public/Android/pic/lite_clean_03.png";

        // The order of these adds sets the order of the items in the list passed on.
        installItemList.add(clearItem);
        installItemList.add(garbageItem);
        installItemList.add(cacheItem);

        String packageLongUrl = getCleanUrl(appType);
        String appId = getCleanAppId(appType);
        // Uses the application-wide AppContext.context, so no caller Activity is needed; the
        // arguments are positional and must follow jumpToMe's parameter order.
        AppInstallActivity.jumpToMe(AppContext.context, "手机清理大师", "深度清理 释放更多空间",
                "http://img.example/public/Android/lead1.png", packageLongUrl,
                "android.lite.clean", "立即下载使用", ObterelEntryScene.MORE, "", "清理大师",
                "http://img.example/public/Android/pic/lite_clean_logo.png", appId,
                "", "", false, installItemList);
    }

    public static void openRubbishClean(Activity activity, RubbishCleanActivity.RubbishCleanListener listener) {
        activity.startActivity(new Intent(activity, RubbishCleanActivity.class));
        // setCleanListener is called on the class, not on the started instance, and only after
        // startActivity has returned.
        RubbishCleanActivity.setCleanListener(listener);
    }

    /**
     * For example, appType 2 yields the address ending in c=102833, while 5 yields an empty
     * string; cases must stay aligned with getCleanAppId.
     */
    private static String getCleanUrl(int appType) {
        String cleanUrl;
        switch (appType) {
            case 0:
                cleanUrl = "http://dl.example/s?aid=index&p=25&c=102823&vt=1&pf=0";
                break;
            case 1:
                cleanUrl = "http://dl.example/s?aid=index&p=25&c=102824&vt=1&pf=0";
                break;
            case 2:
                cleanUrl = "http://dl.example/s?aid=index&p=25&c=102833&vt=1&pf=0";
                break;
            case 3:
                cleanUrl = "http://dl.example/s?aid=index&p=25&c=102831&vt=1&pf=0";
                break;
            case 4:
                cleanUrl = "http://dl.example/s?aid=index&p=25&c=102834&vt=1&pf=0";
                break;
            default:
                cleanUrl = "";
        }
        return cleanUrl;
    }

    /**
     * Parallel to getCleanUrl: appType 3 gives "5000165" here and the c=102831 address there;
     * out-of-range values give an empty string.
     */
    private static String getCleanAppId(int appType) {
        String appId;
        switch (appType) {
            case 0:
                appId = "5000163";
                break;
            case 1:
                appId = "5000164";
                break;
            case 2:
                appId = "5000166";
                break;
            case 3:
                appId = "5000165";
                break;
            case 4:
                appId = "5000167";
                break;
            default:
                appId = "";
        }
        return appId;
    }
}
