/*
 * Decides which state the gallery entry shows: a tips popup, a red dot or a plain entry. It
 * combines flags stored in SharedPrefsSettings, whether the gallery package is installed, and the
 * current photo count from ImageScanner, and compares that count against thresholds read from the
 * main recommend config. The setter methods write the same preference keys that getRemindState
 * reads, so calling them changes what later calls return.
 */
package gallery.remind;

import app.AppContext;
import app.config.mainrecommend.MainRecommendConfig;
import app.config.strategy.ConfigStrategyFactory;
import app.gallery.ImageScanner;
import com.tencent.belnonor.common.software.LocalAppScanner;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

/**
 * 相册入口提醒相关判断
 *
 */
public class GalleryRemindHelper {
    private final static String TAG = "a";

    /**
     * These defaults are replaced by the static block below as soon as the class loads, so the
     * config values are what take effect.
     */
    private static int photoCountLow = 5;
    private static int photoCountHigh = 10;

    static {
        // Runs once per class load; a config change after that is not picked up until the class is
        // loaded again. photoCountHigh comes from localPhotoNums and is the only threshold
        // getRemindState compares against.
        MainRecommendConfig mainRecommendConfig = ConfigStrategyFactory.getMainRecommendStrategy().getMainRecommendParam();
        photoCountLow = mainRecommendConfig.galleryShowTimes;
        photoCountHigh = mainRecommendConfig.localPhotoNums;
    }

    /**
     * 记录点击入口(这里不分是否是第一次)
     */
    public static void setClickEntry() {
        FileLog.logInfo(TAG, "setClickEntry");
        SharedPrefsSettings.getInstance()
                .putBoolean("GALLERY_REMIND_HAS_CLICK_ENTRY", true);
    }

    /**
     * 获取照片数量
     *
     * @return int
     */
    public static int getPhotoNum() {
        return ImageScanner.getInstance().getImageCount();
    }

    /**
     * 根据照片数量、是否安装及点击记录判断入口状态
     *
     * @param canDownloadPhotoNum
     * @return RemindState
     */
    public static RemindState getRemindState(int canDownloadPhotoNum) {
        boolean hadClickTransitStationBefore = SharedPrefsSettings
                .getInstance().getBoolean("GALLERY_REMIND_TRANSITSTATION", false);

        boolean isFirstTimeCheck = SharedPrefsSettings.getInstance().getBoolean(
                "GALLERY_REMIND_FIRST_TIME", true);

        boolean hadClickEntryBefore = SharedPrefsSettings.getInstance().getBoolean(
                "GALLERY_REMIND_HAS_CLICK_ENTRY", false);

        boolean hadShowTipsBefore = SharedPrefsSettings.getInstance().getBoolean(
                "GALLERY_REMIND_HAS_SHOW_TIPS", false);

        // Checked on every call, so installing or removing the package changes the result without
        // any stored flag being touched.
        boolean hasInstall = new LocalAppScanner(AppContext.context)
                .isPackageInstalled("com.tencent.gallerymanager");

        int photoNum = getPhotoNum();
        int wordingNum = SharedPrefsSettings.getInstance().getInt("GALLERY_REMIND_WORDING_NUM", 0);

        FileLog.logInfo(TAG, "isFirstTimeCheck:" + isFirstTimeCheck);
        FileLog.logInfo(TAG, "hadClickEntryBefore:" + hadClickEntryBefore);
        FileLog.logInfo(TAG, "hadShowTipsBefore:" + hadShowTipsBefore);
        FileLog.logInfo(TAG, "hasInstall:" + hasInstall);
        FileLog.logInfo(TAG, "photoNum:" + photoNum);
        FileLog.logInfo(TAG, "wordingNum:" + wordingNum);
        FileLog.logInfo(TAG, "canDownloadPhotoNum:" + canDownloadPhotoNum);
        FileLog.logInfo(TAG, "isHadClickTransitStationBefore:" + hadClickTransitStationBefore);

        // TIPS needs every condition at once. For example, with photoCountHigh 10, fresh
        // preferences, the package absent and 12 photos, the result is TIPS. Nothing here clears
        // GALLERY_REMIND_FIRST_TIME, so the same inputs keep returning TIPS until
        // setNotFirstCheck, setClickEntry or another writer changes a stored flag.
        if (isFirstTimeCheck && !hasInstall && !hadShowTipsBefore && !hadClickEntryBefore
                && photoNum >= photoCountHigh) {
            FileLog.logInfo(TAG, "return state:" + GalleryRemindHelper.RemindState.TIPS);
            return GalleryRemindHelper.RemindState.TIPS;
        } else if (!hasInstall && !hadClickEntryBefore && photoNum < photoCountHigh) {
            FileLog.logInfo(TAG, "return state:" + GalleryRemindHelper.RemindState.REDDOT);
            return GalleryRemindHelper.RemindState.REDDOT;
        } else {
            FileLog.logInfo(TAG, "return state:" + GalleryRemindHelper.RemindState.NORMAL);
            return GalleryRemindHelper.RemindState.NORMAL;
        }
    }

    /**
     * 设置判断之前是否点击过入口的标识
     *
     * @param hasClickBefore boolean
     */
    public static void initClickEntry(boolean hasClickBefore) {
        // Unlike setClickEntry, this can also write false, which lets TIPS or REDDOT be returned
        // again on later checks.
        SharedPrefsSettings.getInstance().putBoolean("GALLERY_REMIND_HAS_CLICK_ENTRY", hasClickBefore);
        FileLog.logInfo(TAG, "initWhetherHadClickEntry hasClickBefore:" + hasClickBefore);
    }

    /**
     * 设置入口非首次检查标志
     */
    public static void setNotFirstCheck() {
        SharedPrefsSettings.getInstance().putBoolean("GALLERY_REMIND_FIRST_TIME", false);
        FileLog.logInfo(TAG, "setNotFirstCheck");
    }

    /**
     * 入口状态
     *
     */
    public enum RemindState {
        TIPS, // 弹出提示状态
        REDDOT, // 图上小红点状态
        NORMAL, // 正常入口状态
        /**
         * getRemindState never returns this value; it only produces TIPS, REDDOT or NORMAL.
         */
        TRANSITSTATION, // 过渡页状态
    }

}
