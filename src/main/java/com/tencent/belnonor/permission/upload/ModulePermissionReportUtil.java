/*
 * Maps each permission-dialog event (shown, allowed, denied) on one of ten screens to a fixed
 * counter ID and hands it to SoftUseUploadController.reportCount. Each ModuleName owns a run of
 * six consecutive IDs, starting at 35347 and stepping by six in enum-declaration order, so the
 * runs cover 35347–35406 with no gaps. Within a run, offset 0 is exposure, 1 is allow, 2 is deny,
 * and 3–5 count single denied permissions (read storage, write storage, phone state). The three
 * static methods share no state, so they can be called in any order and any number of times; each
 * call only emits counts.
 */
package com.tencent.belnonor.permission.upload;

import android.Manifest;

import java.util.List;

import app.report2.SoftUseUploadController;

/**
 * <h3>模块权限弹窗上报</h3>
 *
 */
public class ModulePermissionReportUtil {

    /**
     * Screens whose permission dialogs are counted; declaration order matches the ascending order
     * of the ID runs, with GAMEPACKAGE last at 35401–35406. The switches match by constant, so
     * reordering constants changes no ID, but a new constant reports nothing until each of the
     * three switches gets a case for it.
     */
    public enum ModuleName {
        // 软件管理主页面-恢复-全部软件
        OBTEREL_MAIN_PAGE_RECOVER_ALL,
        // 软件管理主页面-推荐-全部软件
        OBTEREL_MAIN_PAGE_RECOMMEND_ALL,
        // 软件管理主页面-专题
        OBTEREL_MAIN_PAGE_TOPIC,
        // 软件管理榜单页面-单个用户
        OBTEREL_SUB_PAGE_USER_SINGLE,
        // 软件管理榜单页面-全部用户
        OBTEREL_SUB_PAGE_USER_ALL,
        // 软件详情页面
        OBTEREL_DETAIL,
        // 下载中心-普通下载
        DOWNLOADCENTER_NORMAL,
        // 下载中心-推荐下载
        DOWNLOADCENTER_RECOMMEND,
        // 游戏中心
        GAMECENTER,
        // 游戏包
        GAMEPACKAGE
    }

    /**
     * 曝光
     *
     * @param moduleName 模块名称
     */
    public static void expose(ModuleName moduleName) {
        // A null module reports nothing; the guard is needed because switching on a null enum
        // value throws NullPointerException.
        if (moduleName == null) {
            return;
        }
        // Exposure uses the first ID of the module's run; for example, OBTEREL_DETAIL reports
        // 35377.
        switch (moduleName) {
            case OBTEREL_MAIN_PAGE_RECOVER_ALL:
                SoftUseUploadController.reportCount(35347, false);
                break;
            case OBTEREL_MAIN_PAGE_RECOMMEND_ALL:
                SoftUseUploadController.reportCount(35353, false);
                break;
            case OBTEREL_MAIN_PAGE_TOPIC:
                SoftUseUploadController.reportCount(35359, false);
                break;
            case OBTEREL_SUB_PAGE_USER_SINGLE:
                SoftUseUploadController.reportCount(35365, false);
                break;
            case OBTEREL_SUB_PAGE_USER_ALL:
                SoftUseUploadController.reportCount(35371, false);
                break;
            case OBTEREL_DETAIL:
                SoftUseUploadController.reportCount(35377, false);
                break;
            case DOWNLOADCENTER_NORMAL:
                SoftUseUploadController.reportCount(35383, false);
                break;
            case DOWNLOADCENTER_RECOMMEND:
                SoftUseUploadController.reportCount(35389, false);
                break;
            case GAMECENTER:
                SoftUseUploadController.reportCount(35395, false);
                break;
            case GAMEPACKAGE:
                SoftUseUploadController.reportCount(35401, false);
                break;
            // Every current constant has its own case, so default is reached only by a constant
            // added later without a case, and that constant then reports no exposure.
            default:
                break;
        }
    }

    /**
     * 允许
     *
     * @param moduleName 模块名称
     */
    public static void allow(ModuleName moduleName) {
        // Same guard as in expose: a null module returns before the switch, so no allow count is
        // sent.
        if (moduleName == null) {
            return;
        }
        // Allow uses base+1, one above the matching expose ID (OBTEREL_DETAIL: 35377 → 35378).
        switch (moduleName) {
            case OBTEREL_MAIN_PAGE_RECOVER_ALL:
                SoftUseUploadController.reportCount(35348, false);
                break;
            case OBTEREL_MAIN_PAGE_RECOMMEND_ALL:
                SoftUseUploadController.reportCount(35354, false);
                break;
            case OBTEREL_MAIN_PAGE_TOPIC:
                SoftUseUploadController.reportCount(35360, false);
                break;
            case OBTEREL_SUB_PAGE_USER_SINGLE:
                SoftUseUploadController.reportCount(35366, false);
                break;
            case OBTEREL_SUB_PAGE_USER_ALL:
                SoftUseUploadController.reportCount(35372, false);
                break;
            case OBTEREL_DETAIL:
                SoftUseUploadController.reportCount(35378, false);
                break;
            case DOWNLOADCENTER_NORMAL:
                SoftUseUploadController.reportCount(35384, false);
                break;
            case DOWNLOADCENTER_RECOMMEND:
                SoftUseUploadController.reportCount(35390, false);
                break;
            case GAMECENTER:
                SoftUseUploadController.reportCount(35396, false);
                break;
            case GAMEPACKAGE:
                SoftUseUploadController.reportCount(35402, false);
                break;
            // Reached only by a constant with no case here; nothing is reported.
            default:
                break;
        }
    }

    /**
     * 拒绝
     *
     * @param moduleName 模块名称
     * @param denyPermissions 拒绝的权限列表
     */
    public static void deny(ModuleName moduleName, List<String> denyPermissions) {
        // A null module returns at once, even when denyPermissions lists permissions, so neither
        // the general deny count nor any per-permission count is sent.
        if (moduleName == null) {
            return;
        }
        // Each case first reports base+2 as the general deny and then, for each listed permission,
        // one of base+3 to base+5; for example OBTEREL_DETAIL with [READ_EXTERNAL_STORAGE,
        // READ_PHONE_STATE] reports 35379, 35380 and 35382.
        switch (moduleName) {
            case OBTEREL_MAIN_PAGE_RECOVER_ALL:
                SoftUseUploadController.reportCount(35349, false);
                // The general deny count above is sent even when the list is null or empty; this
                // check only skips the per-permission loop.
                if (denyPermissions != null && denyPermissions.size() > 0) {
                    // Entries are compared case-insensitively with the three permission names; any
                    // other permission, such as READ_CONTACTS, adds no count, and a permission
                    // listed twice is counted twice. Entries must be non-null, because
                    // equalsIgnoreCase is called on each one.
                    for (String permission : denyPermissions) {
                        // The if/else chain lets each entry raise at most one counter: here read
                        // storage gives 35350, write storage 35351 and phone state 35352.
                        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35350, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35351, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            SoftUseUploadController.reportCount(35352, false);
                        }
                    }
                }
                // Without this break control would fall into the next case and also report 35355
                // and the recommend screen's per-permission IDs.
                break;
            // Recommend screen run 35353–35358: deny reports 35355, then 35356, 35357 or 35358 for
            // read storage, write storage or phone state.
            case OBTEREL_MAIN_PAGE_RECOMMEND_ALL:
                SoftUseUploadController.reportCount(35355, false);
                if (denyPermissions != null && denyPermissions.size() > 0) {
                    for (String permission : denyPermissions) {
                        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35356, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35357, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            SoftUseUploadController.reportCount(35358, false);
                        }
                    }
                }
                break;
            // Topic screen run: deny reports 35361, then 35362 to 35364 for the three permissions.
            case OBTEREL_MAIN_PAGE_TOPIC:
                SoftUseUploadController.reportCount(35361, false);
                if (denyPermissions != null && denyPermissions.size() > 0) {
                    for (String permission : denyPermissions) {
                        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35362, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35363, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            SoftUseUploadController.reportCount(35364, false);
                        }
                    }
                }
                break;
            // Single-user list screen: deny reports 35367, then 35368 to 35370 per denied
            // permission.
            case OBTEREL_SUB_PAGE_USER_SINGLE:
                SoftUseUploadController.reportCount(35367, false);
                if (denyPermissions != null && denyPermissions.size() > 0) {
                    for (String permission : denyPermissions) {
                        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35368, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35369, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            SoftUseUploadController.reportCount(35370, false);
                        }
                    }
                }
                break;
            // All-users list screen: deny reports 35373, then 35374 to 35376 per denied
            // permission.
            case OBTEREL_SUB_PAGE_USER_ALL:
                SoftUseUploadController.reportCount(35373, false);
                if (denyPermissions != null && denyPermissions.size() > 0) {
                    for (String permission : denyPermissions) {
                        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35374, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35375, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            SoftUseUploadController.reportCount(35376, false);
                        }
                    }
                }
                break;
            // Detail screen: deny reports 35379, then 35380 to 35382 per denied permission.
            case OBTEREL_DETAIL:
                SoftUseUploadController.reportCount(35379, false);
                if (denyPermissions != null && denyPermissions.size() > 0) {
                    for (String permission : denyPermissions) {
                        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35380, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35381, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            SoftUseUploadController.reportCount(35382, false);
                        }
                    }
                }
                break;
            // Normal download center: deny reports 35385, then 35386 to 35388 per denied
            // permission.
            case DOWNLOADCENTER_NORMAL:
                SoftUseUploadController.reportCount(35385, false);
                if (denyPermissions != null && denyPermissions.size() > 0) {
                    for (String permission : denyPermissions) {
                        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35386, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35387, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            SoftUseUploadController.reportCount(35388, false);
                        }
                    }
                }
                break;
            // Recommended download center: deny reports 35391, then 35392 to 35394 per denied
            // permission.
            case DOWNLOADCENTER_RECOMMEND:
                SoftUseUploadController.reportCount(35391, false);
                if (denyPermissions != null && denyPermissions.size() > 0) {
                    for (String permission : denyPermissions) {
                        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35392, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35393, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            SoftUseUploadController.reportCount(35394, false);
                        }
                    }
                }
                break;
            // Game center: deny reports 35397, then 35398 to 35400 per denied permission.
            case GAMECENTER:
                SoftUseUploadController.reportCount(35397, false);
                if (denyPermissions != null && denyPermissions.size() > 0) {
                    for (String permission : denyPermissions) {
                        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35398, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35399, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            SoftUseUploadController.reportCount(35400, false);
                        }
                    }
                }
                break;
            // Game package: deny reports 35403, then 35404 to 35406, the highest IDs in the whole
            // range.
            case GAMEPACKAGE:
                SoftUseUploadController.reportCount(35403, false);
                if (denyPermissions != null && denyPermissions.size() > 0) {
                    for (String permission : denyPermissions) {
                        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35404, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35405, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            SoftUseUploadController.reportCount(35406, false);
                        }
                    }
                }
                break;
            // Reached only by a constant with no case here, which then reports no deny count at
            // all.
            default:
                break;
        }
    }
}
