/*
 * Holds one displayed card: its app, its position in the list, its display mode and the report
 * action last set on it, and builds strings from that state. bind must run before buildStatString,
 * which reads all three bound values, while getApkPath reads only the app. The ViewMode and
 * ReportAction enums map display modes and report actions to fixed integers.
 */
package com.tencent.belnonor.apps.recommamd.object;

import com.tencent.belnonor.apps.recommamd.AppRecommendActivity;
import com.tencent.belnonor.apps.obterel.util.PackageNameFilter;
import com.tencent.belnonor.sdk.apps.account.AccountInfoImpl;
import com.tencent.securedownload.sdk.util.PreferenceStore;

import java.util.Locale;

/**
 * 轻推荐展示的卡片单元
 */
public class RecommendItem {
    /**
     * Package-private; within this class it is set only through bind or copy.
     */
    AppInfo appInfo;
    int position;
    ViewMode viewMode;
    ReportAction action;

    /**
     * 轻推荐卡片显示样式
     */
    public enum ViewMode {
        CARD(0),
        LIST(1),
        GRID(2);

        final int value;

        public int getValue() {
            return value;
        }

        ViewMode(int value) {
            this.value = value;
        }

        /**
         * Any value other than 0, 1 or 2 falls back to GRID; for example, fromValue(7) returns
         * GRID.
         */
        public static ViewMode fromValue(int value) {
            ViewMode viewMode;

            switch (value) {
                case 0:
                    viewMode = ViewMode.CARD;
                    break;
                case 1:
                    viewMode = ViewMode.LIST;
                    break;
                case 2:
                    viewMode = ViewMode.GRID;
                    break;
                default:
                    viewMode = ViewMode.GRID;
            }

            return viewMode;
        }
    }

    /**
     * 上报事件的操作类型
     */
    public enum ReportAction {
        PRESENT(30929),
        DOWNLOAD(30930),
        PRE_DOWNLOAD(30873),
        DOWN_SUCCESS(30931),
        DOWN_FAIL(30932),
        INSTALL(30933),
        LAUNCH(30934)
        ;
        final int code;

        public int getCode() {
            return code;
        }

        ReportAction(int code) {
            this.code = code;
        }
    }

    /**
     * bind 卡片的必要信息
     * @param viewMode 显示样式
     * @param position 在应用列表中的位置
     * @param appInfo app信息
     */
    public void bind(ViewMode viewMode, int position, AppInfo appInfo) {
        this.viewMode = viewMode;
        this.position = position;
        this.appInfo = appInfo;
    }

    public void setAction(ReportAction action) {
        this.action = action;
    }

    /**
     *
     * @param origin 来源
     * @param topic 组
     * @return 生成上报 stat
     */
    public String buildStatString(AppRecommendActivity.Origin origin, TopicInfo topic) {
        // Produces nine semicolon-separated fields with a trailing semicolon: origin code,
        // position, package name, topic id, view mode value, an int from PreferenceStore (0 if
        // unset), account type, account and a constant 1. appInfo, viewMode, origin and topic must
        // all be non-null, or this throws. For example, position 2 in GRID mode puts 2 in both the
        // second and the fifth field.
        return String.format(Locale.getDefault(), "%d;%d;%s;%s;%d;%d;%d;%s;%d;", origin.getCode(),
                position, appInfo.packageName, topic.topicId, viewMode.getValue(), PreferenceStore
                        .getInstance().getInt("BU_IL_D_N_U_M", 0),
                AccountInfoImpl.getInstance().getAccountType(),
                AccountInfoImpl.getInstance().getAccount(), 1);
    }

    public ReportAction getAction() {
        return action;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    /**
     * 依据 AppInfo 生成 apk 路径
     * @return 文件路径
     */
    public String getApkPath() {
        // Stays empty when no app is bound.
        String apkPath = "";
        if (appInfo != null) {
            // Joins package name and version name with no separator; for example, com.example.app
            // and 1.2 give com.example.app1.2.apk before filtering.
            apkPath = appInfo.packageName + appInfo.versionName + ".apk";
            apkPath = PackageNameFilter.filterPackageName(apkPath);
        }
        return apkPath;
    }

    /**
     *
     * @return 卡片在列表中的位置
     */
    public int getPosition() {
        return position;
    }

    public ViewMode getViewMode() {
        return viewMode;
    }

    /**
     * 复制 RecommendItem 数据
     * @return 对本类对象的拷贝
     */
    public RecommendItem copy() {
        RecommendItem copy = new RecommendItem();
        // The copy shares the same AppInfo object; only the holder itself is new.
        copy.bind(viewMode, position, appInfo);
        copy.setAction(action);
        return copy;
    }
}
