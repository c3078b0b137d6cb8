/*
 * Counts permission prompt events per calling module through SoftUseUploadController.reportCount.
 * expose counts a shown prompt, allow counts a grant, and deny counts a refusal, adding an extra
 * count for certain denied permissions. Each method maps a ModuleName to a hard-coded id in its
 * own switch, so the three switches must stay in step with the six-id block layout.
 */
package com.tencent.belnonor.apps.mpermission.upload;

import android.Manifest;

import java.util.List;

import app.report2.SoftUseUploadController;

/**
 * Each module owns a block of six consecutive statistic ids, in enum order starting at 35347. The
 * block base is exposure, base+1 is allow, base+2 is deny, and base+3 to base+5 are denials of
 * READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE. Example: OBTEREL_DETAIL is
 * sixth, so its base is 35347 + 5 * 6 = 35377 and it uses 35377 to 35382.
 */
public class ModulePermissionReportUtil {
    /**
     * The ids are literal values in each switch and are not computed from ordinal(). A new
     * constant needs a case in expose, allow and deny, or it reaches default and reports nothing.
     */
    public enum ModuleName {
        // 软件宝盒首页一键恢复
        OBTEREL_MAIN_PAGE_RECOVER_ALL,
        // 软件宝盒首页推荐应用
        OBTEREL_MAIN_PAGE_RECOMMEND_ALL,
        // 软件宝盒专题专区
        OBTEREL_MAIN_PAGE_TOPIC,
        // 软件宝盒二级页我的应用-单个应用
        OBTEREL_SUB_PAGE_USER_SINGLE,
        // 软件宝盒二级页我的应用-一键恢复
        OBTEREL_SUB_PAGE_USER_ALL,
        // 软件宝盒软件详情页
        OBTEREL_DETAIL,
        // 下载中心-普通下载
        DOWNLOADCENTER_NORMAL,
        /**
         * Eighth module: base 35347 + 7 * 6 = 35389, so it uses ids 35389 to 35394.
         */
        DOWNLOADCENTER_RECOMMEND,
        // 游戏中心
        GAMECENTER,
        // 游戏礼包
        GAMEPACKAGE,
    }

    /**
     * 上报界面曝光数
     */
    public static void expose(ModuleName name) {
        // A null module reports nothing, which keeps the switch from throwing on a null enum.
        if (name == null) {
            return;
        }
        switch (name) {
            // Each exposure id is a block base. Consecutive modules are six apart, starting at
            // 35347 for the first.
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
            // Tenth and last module: 35347 + 9 * 6 = 35401.
            case GAMEPACKAGE:
                SoftUseUploadController.reportCount(35401, false);
                break;
            // Reached only by a constant that has no case, and then nothing is reported.
            default:
        }
    }


    /**
     * 上报用户点击授权总数
     */
    public static void allow(ModuleName name) {
        // Null reports nothing. Each allow id is the module's exposure id plus one, for example
        // 35347 becomes 35348.
        if (name == null) {
            return;
        }
        switch (name) {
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
            // Reached only by a constant that has no case, and then nothing is reported.
            default:
        }
    }

    /**
     * First reports the module's general deny id (base + 2), then one extra id for each list entry
     * that matches one of the three tracked permissions. A null or empty list sends only the
     * general id. Matching ignores case, untracked permissions add nothing, and a repeated entry
     * is counted each time.
     */
    public static void deny(ModuleName name, List<String> denyPermissions) {
        if (name == null) {
            return;
        }
        switch (name) {
            case OBTEREL_MAIN_PAGE_RECOVER_ALL: {
                SoftUseUploadController.reportCount(35349, false);
                if (denyPermissions != null && denyPermissions.size() > 0) {
                    for (String permission : denyPermissions) {
                        // Example: denying READ_EXTERNAL_STORAGE and CAMERA from
                        // OBTEREL_MAIN_PAGE_RECOVER_ALL reports 35349 and 35350 only.
                        if (permission.equalsIgnoreCase(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35350, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            SoftUseUploadController.reportCount(35351, false);
                        } else if (permission.equalsIgnoreCase(Manifest.permission.READ_PHONE_STATE)) {
                            SoftUseUploadController.reportCount(35352, false);
                        }
                    }
                }
                break;
            }
            // Second module: general deny 35355, with detail ids 35356 to 35358.
            case OBTEREL_MAIN_PAGE_RECOMMEND_ALL: {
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
            }
            // Third module: general deny 35361, with detail ids 35362 to 35364.
            case OBTEREL_MAIN_PAGE_TOPIC: {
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
            }
            // Fourth module: general deny 35367, with detail ids 35368 to 35370.
            case OBTEREL_SUB_PAGE_USER_SINGLE: {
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
            }
            // Fifth module: general deny 35373, with detail ids 35374 to 35376.
            case OBTEREL_SUB_PAGE_USER_ALL: {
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
            }
            // Sixth module: general deny 35379, with detail ids 35380 to 35382.
            case OBTEREL_DETAIL: {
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
            }
            // Seventh module: general deny 35385, with detail ids 35386 to 35388.
            case DOWNLOADCENTER_NORMAL: {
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
            }
            // Eighth module: general deny 35391, with detail ids 35392 to 35394.
            case DOWNLOADCENTER_RECOMMEND: {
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
            }
            // Ninth module: general deny 35397, with detail ids 35398 to 35400.
            case GAMECENTER: {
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
            }
            // Tenth module: general deny 35403, with detail ids 35404 to 35406, the highest id
            // used.
            case GAMEPACKAGE: {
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
            }
            // This break sits after the closing brace of the GAMEPACKAGE block but still ends that
            // case, so it does not fall into default.
            break;
            default:
        }
    }
}
