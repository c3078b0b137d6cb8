/*
 * Decides whether the permission page should be shown for an entry point, and records each time it
 * is shown. buildPermissionInfo routes the three list-based sources to buildSceneInfo and the
 * permission center to buildPermissionCenterInfo. Each builder weighs frequency limits stored in
 * SharedPrefsSettings, the scene switches in PermissionTipsConfig, and the current auto-start and
 * background-protection state to pick one backParam, putting auto-start ahead of background
 * protection. recordShown writes the timestamps these limits read, so both sides must use the same
 * preference keys.
 */
package com.tencent.belnonor.apps.permissioncenter;

import com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionBackParam;
import com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionScene;
import com.tencent.belnonor.common.configfile.parse.permissiontips.PermissionTipsConfig;
import com.tencent.belnonor.permission.utils.ProcessProtectUtil;

import java.util.ArrayList;
import java.util.List;

import app.autorun.AutoRunHelper;
import app.configfile.parse.ConfigParserManager;
import prefs.SharedPrefsSettings;

/**
 * 权限挽留页面显示条件管理类（主动同步成功、时光机与回收站、退出应用、权限管家）
 */
public class PermissionTipsHelper {
    private static final String TAG = "a";
    /**
     * This is 86,400,000 ms. The 1-day limits use it directly; the multi-day window multiplies it
     * by singleSceneDays, so 7 days gives 604,800,000.
     */
    private static long oneDayMillis = 1000L * 60 * 60 * 24;

    /**
     * 标记页面已显示
     */
    public static void recordShown(PermissionInfo.Source source) {
        if (source == null) {
            return;
        }
        // Each call for a list-based source appends the current time in milliseconds as a decimal
        // string, which buildSceneInfo and countRecentShows parse back with Long.valueOf.
        switch (source) {
            // 主动同步成功
            case MAIN_SYNC_SUCCESS:
                // A missing list starts empty and the whole list is written back. Entries are
                // never removed here, so old ones simply fall outside the time windows when
                // counted.
                ArrayList<String> mainSyncTimes = SharedPrefsSettings.getInstance().getStringList("LAST_TIME_MAIN_SYNC_PERMISSION_SHOW");
                if (mainSyncTimes == null) {
                    mainSyncTimes = new ArrayList<>();
                }
                mainSyncTimes.add(String.valueOf(System.currentTimeMillis()));
                SharedPrefsSettings.getInstance().putStringList("LAST_TIME_MAIN_SYNC_PERMISSION_SHOW", mainSyncTimes);
                break;
            // 时光机与回收站
            case TIMEMACHINE_RECYCLE:
                ArrayList<String> timemachineOrRecycleTimes = SharedPrefsSettings.getInstance().getStringList(
                        "LAST_TIME_TIMEMACHINE_AND_RECYCLE_PERMISSION_SHOW");
                if (timemachineOrRecycleTimes == null) {
                    timemachineOrRecycleTimes = new ArrayList<>();
                }
                timemachineOrRecycleTimes.add(String.valueOf(System.currentTimeMillis()));
                SharedPrefsSettings.getInstance().putStringList("LAST_TIME_TIMEMACHINE_AND_RECYCLE_PERMISSION_SHOW", timemachineOrRecycleTimes);
                break;
            // 退出应用
            case EXIT_APP:
                ArrayList<String> exitTimes = SharedPrefsSettings.getInstance().getStringList("LAST_TIME_EXIT_APP_PERMISSION_SHOW");
                if (exitTimes == null) {
                    exitTimes = new ArrayList<>();
                }
                exitTimes.add(String.valueOf(System.currentTimeMillis()));
                SharedPrefsSettings.getInstance().putStringList("LAST_TIME_EXIT_APP_PERMISSION_SHOW", exitTimes);
                break;
            // 权限管家
            case PERMISSION_CENTER:
                // The permission center keeps only its latest show time as a long, which is all
                // the once-a-day check needs. countAllRecentShows does not count it.
                SharedPrefsSettings.getInstance().putLong("LAST_TIME_PERMISSION_CENTER_SHOW", System.currentTimeMillis());
                break;
        }
    }

    /**
     * 是否展示页面（统一接口）
     */
    public static PermissionInfo buildPermissionInfo(PermissionInfo.Source source) {
        // This always returns a non-null info. A null source gives retainRequired false and leaves
        // source unset.
        PermissionInfo info = new PermissionInfo();
        info.retainRequired = false;

        if (source == null) {
            info.retainRequired = false;
            return info;
        }

        // 根据类型进行判断
        switch (source) {
            // 主动同步成功
            case MAIN_SYNC_SUCCESS:
                // Each scene passes the same key that recordShown writes for its source. A
                // different key would make its per-scene limits count nothing.
                info = buildSceneInfo(PermissionScene.MAIN_SYNC_SUCCESS_AUTO_BOOT,
                        PermissionScene.MAIN_SYNC_SUCCESS_SURVIVE,
                        "LAST_TIME_MAIN_SYNC_PERMISSION_SHOW");
                break;
            // 时光机与回收站
            case TIMEMACHINE_RECYCLE:
                info = buildSceneInfo(PermissionScene.TIMEMACHINE_RECYCLE_AUTO_BOOT,
                        PermissionScene.TIMEMACHINE_RECYCLE_SURVIVE,
                        "LAST_TIME_TIMEMACHINE_AND_RECYCLE_PERMISSION_SHOW");
                break;
            // 退出应用
            case EXIT_APP:
                info = buildSceneInfo(PermissionScene.EXIT_APP_AUTO_BOOT,
                        PermissionScene.EXIT_APP_SURVIVE,
                        "LAST_TIME_EXIT_APP_PERMISSION_SHOW");
                break;
            // 权限管家
            case PERMISSION_CENTER:
                info = buildPermissionCenterInfo();
                break;
        }

        // 设置来源
        info.source = source;
        // Source is set after the switch, whether or not a page is required. The activity reports
        // by it and passes it to recordShown.
        return info;
    }

    /**
     * 是否展示权限管家入口页面
     * <p>
     * 条件：1天1次、自启动权限优先、其次后台白名单权限
     */
    private static PermissionInfo buildPermissionCenterInfo() {
        PermissionInfo info = new PermissionInfo();
        info.retainRequired = false;

        // 频控
        long lastShown = SharedPrefsSettings.getInstance().getLong("LAST_TIME_PERMISSION_CENTER_SHOW", 0L);
        // A missing key reads 0, so a page never shown passes. Example: a show 20 hours ago gives
        // 72,000,000 ms, below 86,400,000, so nothing is shown; after 25 hours the check passes.
        if (System.currentTimeMillis() - lastShown < oneDayMillis) {
            // 1天只显示1次，直接返回
            info.retainRequired = false;
            return info;
        }

        // 业务判断
        PermissionTipsConfig permissionTipsConfig = ConfigParserManager.getPermissionTipsConfig();
        PermissionBackParam autoBootParam = permissionTipsConfig.paramsByScene.get(PermissionScene.PERMISSION_CENTER_AUTO_BOOT);
        PermissionBackParam surviveParam = permissionTipsConfig.paramsByScene.get(PermissionScene.PERMISSION_CENTER_SURVIVE);
        // 本条件已有权限状态
        boolean bootOk = AutoRunHelper.isAutoRunAllowed();
        boolean surviveOk = ProcessProtectUtil.hasProtectPermission();
        // 需要考虑机型适配的问题，如果本机没有后台保护引导方案，也不需要展示
        if (!ProcessProtectUtil.hasProcessProtectGuideSolution()) {
            // On a device with no guide solution, background protection counts as granted, so only
            // auto-start can still be offered.
            surviveOk = true;
        }
        // Auto-start takes precedence: if its scene is on and auto-start is off, autoBootParam is
        // chosen whatever the background state. Example: both scenes on, bootOk true and surviveOk
        // false picks surviveParam. bootOk true with the background scene off picks nothing, even
        // when background protection is missing.
        if (autoBootParam != null && autoBootParam.show) {
            if (bootOk) {
                if (surviveParam != null && surviveParam.show) {
                    if (surviveOk) {
                        // 已有后台白名单权限，返回
                        info.retainRequired = false;
                        return info;
                    } else {
                        info.backParam = surviveParam;
                    }
                } else {
                    // 后台白名单场景未开启，返回
                    info.retainRequired = false;
                    return info;
                }
            } else {
                info.backParam = autoBootParam;
            }
        } else {
            if (surviveParam != null && surviveParam.show) {
                if (surviveOk) {
                    // 已有后台白名单权限，返回
                    info.retainRequired = false;
                    return info;
                } else {
                    info.backParam = surviveParam;
                }
            } else {
                // 两个场景都未开启，返回
                info.retainRequired = false;
                return info;
            }
        }
        // Reached only after a param was picked above, so retainRequired true always comes with a
        // non-null backParam.
        info.retainRequired = true;
        return info;
    }

    /**
     * Makes the same choice as buildPermissionCenterInfo but inside two kinds of limits: a global
     * cap on all list-based shows in the last day, checked first, and per-scene caps, checked
     * after a param is chosen. When a per-scene cap blocks the page, backParam is already set
     * while retainRequired is false, so callers must test retainRequired, not backParam.
     */
    private static PermissionInfo buildSceneInfo(PermissionScene bootScene, PermissionScene surviveScene, String sceneKey) {
        PermissionInfo info = new PermissionInfo();
        info.retainRequired = false;

        // 全局频控
        int allSum = countAllRecentShows();
        PermissionTipsConfig permissionTipsConfig = ConfigParserManager.getPermissionTipsConfig();
        // Example: with allSceneDayCount 2, one main-sync show 3 hours ago and one exit show 10
        // hours ago give allSum 2, so no scene may show until one of them is over a day old.
        if (allSum >= permissionTipsConfig.allSceneDayCount) {
            // 本窗口已出现次数大于等于X，返回
            info.retainRequired = false;
            return info;
        }

        // 业务开关
        PermissionBackParam autoBootParam = permissionTipsConfig.paramsByScene.get(bootScene);
        PermissionBackParam surviveParam = permissionTipsConfig.paramsByScene.get(surviveScene);
        // 本条件已有权限状态
        boolean bootOk = AutoRunHelper.isAutoRunAllowed();
        boolean surviveOk = ProcessProtectUtil.hasProtectPermission();
        // 需要考虑机型适配的问题，如果本机没有后台保护引导方案，也不需要展示
        if (!ProcessProtectUtil.hasProcessProtectGuideSolution()) {
            surviveOk = true;
        }
        if (autoBootParam != null && autoBootParam.show) {
            if (bootOk) {
                if (surviveParam != null && surviveParam.show) {
                    if (surviveOk) {
                        // 已有后台白名单权限，返回
                        info.retainRequired = false;
                        return info;
                    } else {
                        info.backParam = surviveParam;
                    }
                } else {
                    // 后台白名单场景未开启，返回
                    info.retainRequired = false;
                    return info;
                }
            } else {
                info.backParam = autoBootParam;
            }
        } else {
            if (surviveParam != null && surviveParam.show) {
                if (surviveOk) {
                    // 已有后台白名单权限，返回
                    info.retainRequired = false;
                    return info;
                } else {
                    info.backParam = surviveParam;
                }
            } else {
                // 两个场景都未开启，返回
                info.retainRequired = false;
                return info;
            }
        }

        // 局部频控
        List<String> recentTimes = SharedPrefsSettings.getInstance().getStringList(sceneKey);
        // Both counts come from one pass over this scene's timestamps. The comparisons are strict,
        // so an entry exactly one window old no longer counts.
        int sumInRecentDay = 0;
        int sumDuringRecentDays = 0;
        if (recentTimes != null) {
            for (String recentTimeStr : recentTimes) {
                long recentTime = Long.valueOf(recentTimeStr);
                if (System.currentTimeMillis() - recentTime < 1L * oneDayMillis) {
                    sumInRecentDay++;
                }
                // Example: singleSceneDays 7 and singleSceneDayCount 3, with shows 2, 4 and 6 days
                // ago, give sumDuringRecentDays 3 and block the page. A show 8 days ago would not
                // be counted.
                if (System.currentTimeMillis() - recentTime < permissionTipsConfig.singleSceneDays * oneDayMillis) {
                    sumDuringRecentDays++;
                }
            }
        }
        // Example: singleSceneCount 1 with one show of this scene 3 hours earlier gives
        // sumInRecentDay 1, which blocks the page.
        if (sumInRecentDay >= permissionTipsConfig.singleSceneCount) {
            // 最近一天最多显示X次
            info.retainRequired = false;
            return info;
        }
        if (sumDuringRecentDays >= permissionTipsConfig.singleSceneDayCount) {
            // 最近X天内最多显示X次
            info.retainRequired = false;
            return info;
        }

        info.retainRequired = true;
        return info;
    }

    /**
     * 返回最近一天内各场景权限申请页面已展示的总次数
     */
    private static int countAllRecentShows() {
        // Permission-center shows are not part of this sum, so they never use up the global daily
        // cap.
        int sum = countRecentShows(PermissionInfo.Source.MAIN_SYNC_SUCCESS)
                + countRecentShows(PermissionInfo.Source.EXIT_APP)
                + countRecentShows(PermissionInfo.Source.TIMEMACHINE_RECYCLE);
        return sum;
    }

    /**
     * A source without a list key leaves recentTimes null and counts as 0. The loop matches the
     * one-day count in buildSceneInfo.
     */
    private static int countRecentShows(PermissionInfo.Source source) {
        List<String> recentTimes = null;
        switch (source) {
            case MAIN_SYNC_SUCCESS:
                recentTimes = SharedPrefsSettings.getInstance().getStringList("LAST_TIME_MAIN_SYNC_PERMISSION_SHOW");
                break;
            case TIMEMACHINE_RECYCLE:
                recentTimes = SharedPrefsSettings.getInstance().getStringList("LAST_TIME_TIMEMACHINE_AND_RECYCLE_PERMISSION_SHOW");
                break;
            case EXIT_APP:
                recentTimes = SharedPrefsSettings.getInstance().getStringList("LAST_TIME_EXIT_APP_PERMISSION_SHOW");
                break;
        }
        int sumInRecentDay = 0;
        if (recentTimes != null) {
            for (String recentTimeStr : recentTimes) {
                long recentTime = Long.valueOf(recentTimeStr);
                if (System.currentTimeMillis() - recentTime < 1L * oneDayMillis) {
                    sumInRecentDay++;
                }
            }
        }
        return sumInRecentDay;
    }

}
