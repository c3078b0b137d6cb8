/*
 * Sends news-usage counters and string-parameter reports through SoftUseUploadController. Each
 * report method reads Build.MANUFACTURER, sends a general key, then at most one extra key when the
 * maker is oppo, vivo or huawei, ignoring case. The show and click methods also branch on the
 * tab's position id and channel kind, and some keys are sent only when FeatureFlags.enabled is
 * set. The class keeps no state, and reportUploadAndSync pushes pending reports out at once.
 */
package app.news;

import android.os.Build;
import android.text.TextUtils;

import app.device.DeviceInfoFacade;
import app.report2.SoftUseUploadController;
import app.elmezo.ReportManager;
import feature.flags.FeatureFlags;

import com.tencent.belnonor.apps.news.ui.NewsChannelIds;
import com.tencent.belnonor.sdk.softuseinfoupload.SoftUseUploadManager;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.StringUtil;

/**
 * 新闻厂商统计
 */
public final class ManufacturerStats {

    /**
     * 新闻启动统计
     */
    public static void reportLaunch() {
        // The general key goes first and does not depend on the maker, so each per-maker key
        // counts a subset of the same launches.
        SoftUseUploadController.reportCount(32959, false);
        // m starts empty, so if reading MANUFACTURER throws, m stays "" and none of the maker
        // checks match. Only the general key is then sent.
        String m = "";
        try {
            m = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // The checks are exclusive else-ifs, so at most one maker key is sent. Example: "OPPO"
        // passes isOppo through equalsIgnoreCase and adds 32961 to 32959, while "Xiaomi" matches
        // nothing and sends only 32959.
        if (isOppo(m)) {
            SoftUseUploadController.reportCount(32961, false);
        } else if (isVivo(m)) {
            SoftUseUploadController.reportCount(32963, false);
        } else if (isHuawei(m)) {
            SoftUseUploadController.reportCount(32965, false);
        }
    }

    /**
     * 新闻退出统计
     */
    public static void reportExit() {
        // Same pattern as reportLaunch with the exit keys: general 32960, then one maker key from
        // 32962, 32964 or 32966.
        SoftUseUploadController.reportCount(32960, false);
        String m = "";
        try {
            m = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (isOppo(m)) {
            SoftUseUploadController.reportCount(32962, false);
        } else if (isVivo(m)) {
            SoftUseUploadController.reportCount(32964, false);
        } else if (isHuawei(m)) {
            SoftUseUploadController.reportCount(32966, false);
        }
    }

    /**
     * 新闻进入统计
     */
    public static void reportEnterNews() {
        // Same pattern for entering news: general 32992, then maker keys 32994, 32996 or 32998.
        SoftUseUploadController.reportCount(32992, false);
        String m = "";
        try {
            m = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (isOppo(m)) {
            SoftUseUploadController.reportCount(32994, false);
        } else if (isVivo(m)) {
            SoftUseUploadController.reportCount(32996, false);
        } else if (isHuawei(m)) {
            SoftUseUploadController.reportCount(32998, false);
        }
    }

    /**
     * 新闻离开统计
     */
    public static void reportLeaveNews() {
        // Same pattern for leaving news: general 32993, then maker keys 32995, 32997 or 32999.
        SoftUseUploadController.reportCount(32993, false);
        String m = "";
        try {
            m = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (isOppo(m)) {
            SoftUseUploadController.reportCount(32995, false);
        } else if (isVivo(m)) {
            SoftUseUploadController.reportCount(32997, false);
        } else if (isHuawei(m)) {
            SoftUseUploadController.reportCount(32999, false);
        }
    }

    /**
     * Reports an item shown. It sends one four-field parameter array (build number, maker,
     * helpItemId, extraInfo) under the general key and the maker key, so both carry the same
     * fields.
     */
    public static void reportShow(String helpItemId, String extraInfo) {
        String m = "";
        try {
            m = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String[] paras = new String[]{
                String.valueOf(DeviceInfoFacade.getBuildNo()),
                m,
                helpItemId,
                extraInfo
        };
        // The parameter report is sent before the flag check, so the flag-gated 33390 adds to it
        // and never replaces it.
        SoftUseUploadController.reportStringParams(32967, false, paras);
        if (FeatureFlags.enabled) {
            SoftUseUploadController.reportCount(33390, false);
        }
        if (isOppo(m)) {
            SoftUseUploadController.reportStringParams(32969, false, paras);
        } else if (isVivo(m)) {
            SoftUseUploadController.reportStringParams(32971, false, paras);
        } else if (isHuawei(m)) {
            SoftUseUploadController.reportStringParams(32973, false, paras);
        }
        // 33448, and 33447 when the flag is set, are also sent at the end of reportNewsShow, so
        // these keys add up item shows and article shows.
        SoftUseUploadController.reportCount(33448, false);
        if (FeatureFlags.enabled) {
            SoftUseUploadController.reportCount(33447, false);
        }
    }

    /**
     * Mirror of reportShow for clicks, with the same four-field array and its own keys.
     */
    public static void reportClick(String helpItemId, String extraInfo) {
        String m = "";
        try {
            m = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String[] paras = new String[]{
                String.valueOf(DeviceInfoFacade.getBuildNo()),
                m,
                helpItemId,
                extraInfo
        };
        SoftUseUploadController.reportStringParams(32968, false, paras);
        if (FeatureFlags.enabled) {
            SoftUseUploadController.reportCount(33391, false);
        }
        if (isOppo(m)) {
            SoftUseUploadController.reportStringParams(32970, false, paras);
        } else if (isVivo(m)) {
            SoftUseUploadController.reportStringParams(32972, false, paras);
        } else if (isHuawei(m)) {
            SoftUseUploadController.reportStringParams(32974, false, paras);
        }

        // 33424, and 33425 when the flag is set, are also sent by reportNewsClick, so they add up
        // both kinds of click.
        SoftUseUploadController.reportCount(33424, false);
        if (FeatureFlags.enabled) {
            SoftUseUploadController.reportCount(33425, false);
        }
    }

    /**
     * Reports a tab shown. The maker goes only into the three-field array (build number, maker,
     * channelName) and is not used for branching here.
     */
    public static void reportTabShow(int positionId, int channelKind, String channelName) {
        String m = "";
        try {
            m = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String[] paras = new String[]{
                String.valueOf(DeviceInfoFacade.getBuildNo()),
                m,
                channelName
        };

        // Channel kind 2 returns after its own key and never reaches the position checks, even
        // when positionId matches one of the channel ids.
        if (channelKind == 2) {
            SoftUseUploadController.reportStringParams(32979, false, paras);
            return;
        }

        // A positionId that matches none of the three NewsChannelIds values sends nothing at all.
        if (positionId == NewsChannelIds.getDefaultId()) {
            SoftUseUploadController.reportStringParams(32975, false, paras);
        } else if (positionId == NewsChannelIds.getPrimaryId()) {
            SoftUseUploadController.reportStringParams(32977, false, paras);
        } else if (positionId == NewsChannelIds.getSecondaryId()) {
            SoftUseUploadController.reportStringParams(33057, false, paras);
        }
    }

    /**
     * Mirror of reportTabShow for tab clicks, using keys 32980, 32976, 32978 and 33058.
     */
    public static void reportTabClick(int positionId, int channelKind, String channelName) {
        String m = "";
        try {
            m = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String[] paras = new String[]{
                String.valueOf(DeviceInfoFacade.getBuildNo()),
                m,
                channelName
        };

        if (channelKind == 2) {
            SoftUseUploadController.reportStringParams(32980, false, paras);
            return;
        }

        if (positionId == NewsChannelIds.getDefaultId()) {
            SoftUseUploadController.reportStringParams(32976, false, paras);
        } else if (positionId == NewsChannelIds.getPrimaryId()) {
            SoftUseUploadController.reportStringParams(32978, false, paras);
        } else if (positionId == NewsChannelIds.getSecondaryId()) {
            SoftUseUploadController.reportStringParams(33058, false, paras);
        }
    }

    public static void reportNewsShow(int positionId, int channelKind, String channelName,
                                      int articleType, String articleId, int index) {
        String m = "";
        try {
            m = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String[] paras1 = new String[]{
                String.valueOf(DeviceInfoFacade.getBuildNo()),
                m,
                channelName
        };
        // The second array adds positionId, the platform and the item index. nullToEmpty makes
        // sure the platform field is a string and not null.
        String[] paras2 = new String[]{
                String.valueOf(DeviceInfoFacade.getBuildNo()),
                String.valueOf(positionId),
                m,
                StringUtil.nullToEmpty(PlatformInfo.getPlatform()),
                channelName,
                String.valueOf(index)
        };

        // Kind-2 channels send only 32985 with the short array and return, so they skip the shared
        // 33448 key below.
        if (channelKind == 2) {
            SoftUseUploadController.reportStringParams(32985, false, paras1);
            return;
        }

        // These two keys go out for every article that is not kind 2, whatever its position. 33135
        // is the only one that gets the longer array.
        SoftUseUploadController.reportStringParams(33061, false, paras1);
        SoftUseUploadController.reportStringParams(33135, false, paras2);


        // Known positions send a parameter report plus a flag-gated count. Any other position
        // falls to the else branch, which sends only the plain count 33400.
        if (positionId == NewsChannelIds.getDefaultId()) {
            SoftUseUploadController.reportStringParams(32981, false, paras1);
            if ( FeatureFlags.enabled) {
                SoftUseUploadController.reportCount(33392, false);
            }
        } else if (positionId == NewsChannelIds.getPrimaryId()) {
            SoftUseUploadController.reportStringParams(32983, false, paras1);
            if ( FeatureFlags.enabled) {
                SoftUseUploadController.reportCount(33394, false);
            }
        } else if (positionId == NewsChannelIds.getSecondaryId()) {
            SoftUseUploadController.reportStringParams(33059, false, paras1);
            if ( FeatureFlags.enabled) {
                SoftUseUploadController.reportCount(33396, false);
            }
        } else {
            SoftUseUploadController.reportCount(33400, false);
            if ( FeatureFlags.enabled) {
                SoftUseUploadController.reportCount(33398, false);
            }
        }

        // Reached by every article that is not kind 2. Unlike reportShow, the flag also adds 33449
        // here.
        SoftUseUploadController.reportCount(33448, false);
        if ( FeatureFlags.enabled) {
            SoftUseUploadController.reportCount(33447, false);
            SoftUseUploadController.reportCount(33449, false);
        }
    }

    /**
     * Mirror of reportNewsShow for clicks. Kind 2 sends 32986 and returns, and the shared tail
     * sends 33424/33425, plus 33446 when the flag is set.
     */
    public static void reportNewsClick(int positionId, int channelKind, String channelName,
                                       int articleType, String articleId, int index) {
        String m = "";
        try {
            m = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        String[] paras1 = new String[]{
                String.valueOf(DeviceInfoFacade.getBuildNo()),
                m,
                channelName
        };

        String[] paras2 = new String[]{
                String.valueOf(DeviceInfoFacade.getBuildNo()),
                String.valueOf(positionId),
                m,
                StringUtil.nullToEmpty(PlatformInfo.getPlatform()),
                channelName,
                String.valueOf(index)
        };

        if (channelKind == 2) {
            SoftUseUploadController.reportStringParams(32986, false, paras1);
            return;
        }

        SoftUseUploadController.reportStringParams(33062, false, paras1);
        SoftUseUploadController.reportStringParams(33136, false, paras2);

        if (positionId == NewsChannelIds.getDefaultId()) {
            SoftUseUploadController.reportStringParams(32982, false, paras1);
            if ( FeatureFlags.enabled) {
                SoftUseUploadController.reportCount(33393, false);
            }
        } else if (positionId == NewsChannelIds.getPrimaryId()) {
            SoftUseUploadController.reportStringParams(32984, false, paras1);
            if ( FeatureFlags.enabled) {
                SoftUseUploadController.reportCount(33395, false);
            }
        } else if (positionId == NewsChannelIds.getSecondaryId()) {
            SoftUseUploadController.reportStringParams(33060, false, paras1);
            if ( FeatureFlags.enabled) {
                SoftUseUploadController.reportCount(33397, false);
            }
        } else {
            SoftUseUploadController.reportCount(33401, false);
            if ( FeatureFlags.enabled) {
                SoftUseUploadController.reportCount(33399, false);
            }
        }

        SoftUseUploadController.reportCount(33424, false);
        if ( FeatureFlags.enabled) {
            SoftUseUploadController.reportCount(33425, false);
            SoftUseUploadController.reportCount(33446, false);
        }
    }

    /**
     * 下拉刷新统计
     */
    public static void reportNewsRefresh() {
        // The refresh count is always sent; 33389 is added only when the flag is set.
        SoftUseUploadController.reportCount(32991, false);
        if ( FeatureFlags.enabled) {
            SoftUseUploadController.reportCount(33389, false);
        }
    }

    /**
     * Uploads the queued soft-use reports first, then flushes ReportManager.
     */
    public static void reportUploadAndSync() {
        SoftUseUploadManager.uploadImmediately();

        ReportManager.getInstance().flush();
    }

    private static boolean isOppo(String s) {
        // The isEmpty guard makes a null or empty maker string return false rather than calling
        // equalsIgnoreCase on null.
        return !TextUtils.isEmpty(s) && s.equalsIgnoreCase("oppo");
    }

    private static boolean isVivo(String s) {
        return !TextUtils.isEmpty(s) && s.equalsIgnoreCase("vivo");
    }

    private static boolean isHuawei(String s) {
        return !TextUtils.isEmpty(s) && s.equalsIgnoreCase("huawei");
    }
}
