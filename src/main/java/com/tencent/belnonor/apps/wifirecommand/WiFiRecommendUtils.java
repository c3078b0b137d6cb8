/*
 * Decides whether to recommend a separate WiFi manager app and opens its install page. The checks
 * combine a cloud command from GalroDorWifiRecommendObsv, a PackageManager lookup of the app's
 * package, a dismissed flag persisted in SharedPrefsSettings, and whether WiFi is enabled.
 * openWifiManagerPage builds three feature entries and launches AppInstallActivity, listing the
 * VIP entry first.
 */
package com.tencent.belnonor.apps.wifirecommand;

import android.content.pm.PackageManager;

import app.AppContext;
import com.tencent.belnonor.apps.obterel.download.object.ObterelEntryScene;
import com.tencent.belnonor.common.galrodor.business.wifirecommend.GalroDorWifiRecommendObsv;
import com.tencent.belnonor.common.galrodor.business.wifirecommend.WifiRecommendCmd;
import com.tencent.belnonor.ui.synccontact.AppInstallActivity;
import com.tencent.belnonor.ui.synccontact.InstallItemInfo;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;

public class WiFiRecommendUtils {
    /**
     * Used both for the installed check and as the package argument passed to the install page.
     */
    private static String wifiManagerPackage = "com.tencent.wifimanager";
    /**
     * The signal receiver in this package scales RSSI with a literal 100, so this value matches
     * its range only while both stay equal.
     */
    private static int signalLevelMax = 100;

    /**
     * 是否允许展示推荐WiFi管家弹窗
     *
     */
    public static boolean canShowRecommend() {
        // The checks run left to right and stop at the first false. A missing or disabled cloud
        // command therefore skips the package lookup, the preference read and the WiFi check.
        return isCloudRecommendEnabled() && !isWifiManagerInstalled() && !isRecommendDismissed() && WifiUtils.isWifiEnabled(AppContext.context);
    }

    /**
     * 标记推荐弹窗已关闭
     */
    public static void setRecommendDismissed() {
        // The flag is stored in preferences, so a dismissal survives restarts until
        // clearRecommendDismissed writes false under the same key.
        SharedPrefsSettings.getInstance().putBoolean("D_C_W_R_D_T_B_P", true);
    }

    /**
     * 推荐弹窗是否已关闭
     */
    public static boolean isRecommendDismissed() {
        // Defaults to false, so the popup counts as not dismissed until setRecommendDismissed has
        // run.
        return SharedPrefsSettings.getInstance().getBoolean("D_C_W_R_D_T_B_P", false);
    }

    /**
     * 清除关闭状态
     */
    public static void clearRecommendDismissed() {
        SharedPrefsSettings.getInstance().putBoolean("D_C_W_R_D_T_B_P", false);
    }

    /**
     * 是否允许推荐WiFi管家
     * @return 推荐开关是否开启
     */
    public static boolean canRecommendWifiManager() {
        // Unlike canShowRecommend, this reads recommendEnabled instead of showDialog. It ignores
        // both the dismissed flag and the WiFi state.
        return isCloudRecommendAllowed() && !isWifiManagerInstalled();
    }

    /**
     * 获取信号强度总级数
     * @return 信号强度总级数
     */
    public static int getSignalLevelMax() {
        return WiFiRecommendUtils.signalLevelMax;
    }

    /**
     * 是否允许推荐WiFi管家
     */
    private static boolean isCloudRecommendEnabled() {
        WifiRecommendCmd cmd = GalroDorWifiRecommendObsv.getCmd();
        // When no command has been received, getCmd gives null, which counts as disabled.
        return cmd != null && cmd.showDialog;
    }

    /**
     * 是否允许推荐安装开关
     */
    private static boolean isCloudRecommendAllowed() {
        WifiRecommendCmd cmd = GalroDorWifiRecommendObsv.getCmd();
        return cmd != null && cmd.recommendEnabled;
    }

    /**
     * 是否已安装WiFi管家
     * @return 是否安装了WiFi管家
     */
    public static boolean isWifiManagerInstalled() {
        try {
            // A found package counts as installed. PackageManager throws NameNotFoundException for
            // an absent package, and the catch maps that to false.
            if (AppContext.context.getPackageManager().getPackageInfo(wifiManagerPackage, 0) == null) {
                return false;
            } else {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

    }


    /**
     * 跳转到WiFi管家下载页面
     */
    public static void openWifiManagerPage() {
        // Always takes the VIP-first layout; openWifiManagerPageDefault is a separate entry point
        // with the same content in a different order.
        openWifiManagerPageVipFirst();
    }

    /**
     * Builds the same three entries as the VIP-first variant, but in the order free WiFi, security
     * check, VIP speed-up.
     */
    public static void openWifiManagerPageDefault() {
        ArrayList<InstallItemInfo> itemInfos = new ArrayList<>();
        InstallItemInfo itemInfo1 = new InstallItemInfo();
        itemInfo1.title = "连接优质免费WiFi";
        itemInfo1.message = "地铁WiFi特权，上网不断线";
        itemInfo1.iconUrl = "http://images.example/wifi/WiFi-01.png";

        InstallItemInfo itemInfo2 = new InstallItemInfo();
        itemInfo2.title = "实时检测WiFi安全";
        itemInfo2.message = "主动防御风险WiFi，保护信息安全";
        itemInfo2.iconUrl = "http://images.example/wifi/WiFi-03.png";

        InstallItemInfo itemInfo3 = new InstallItemInfo();
        itemInfo3.title = "VIP专属加速特权";
        itemInfo3.message = "WiFi轻松加速，游戏无障碍";
        itemInfo3.iconUrl = "http://images.example/wifi/WiFi-02.png";

        itemInfos.add(itemInfo1);
        itemInfos.add(itemInfo2);
        itemInfos.add(itemInfo3);

        // Launches with the application context from AppContext, using the same arguments as the
        // VIP-first variant. Only the order of the itemInfos list differs.
        AppInstallActivity.jumpToMe(AppContext.context,
                "示例WiFi管家",
                "智能识别 亿万安全热点",
                "http://images.example/wifi/wifi-banner.png",
                "https://download.example/wifi-manager",
                wifiManagerPackage,
                "立即下载使用",
                ObterelEntryScene.MORE,
                "",
                "WiFi管家",
                "http://images.example/wifi/wifi-icon.png",
                "",
                "",
                "",
                false,
                itemInfos);
    }

    public static void openWifiManagerPageVipFirst() {
        ArrayList<InstallItemInfo> itemInfos = new ArrayList<>();
        InstallItemInfo itemInfo1 = new InstallItemInfo();
        itemInfo1.title = "连接优质免费WiFi";
        itemInfo1.message = "地铁WiFi特权，上网不断线";
        itemInfo1.iconUrl = "http://images.example/wifi/WiFi-01.png";

        InstallItemInfo itemInfo2 = new InstallItemInfo();
        itemInfo2.title = "实时检测WiFi安全";
        itemInfo2.message = "主动防御风险WiFi，保护信息安全";
        itemInfo2.iconUrl = "http://images.example/wifi/WiFi-03.png";

        InstallItemInfo itemInfo3 = new InstallItemInfo();
        itemInfo3.title = "VIP专属加速特权";
        itemInfo3.message = "WiFi轻松加速，游戏无障碍";
        itemInfo3.iconUrl = "http://images.example/wifi/WiFi-02.png";

        // The VIP entry moves to the front, while the other two keep their relative order.
        itemInfos.add(itemInfo3);
        itemInfos.add(itemInfo1);
        itemInfos.add(itemInfo2);

        AppInstallActivity.jumpToMe(AppContext.context,
                "示例WiFi管家",
                "智能识别 亿万安全热点",
                "http://images.example/wifi/wifi-banner.png",
                "https://download.example/wifi-manager",
                wifiManagerPackage,
                "立即下载使用",
                ObterelEntryScene.MORE,
                "",
                "WiFi管家",
                "http://images.example/wifi/wifi-icon.png",
                "",
                "",
                "",
                false,
                itemInfos);
    }

    /**
     * 检查WiFi是否支持
     */
    public static boolean isWifiSupported() {
        // Despite its name, this only reports whether WiFi is currently enabled. It is the same
        // check canShowRecommend applies last.
        return WifiUtils.isWifiEnabled(AppContext.context);
    }
}
