/*
 * Sends usage counts about runtime permissions through SoftUseUploadController.reportCount,
 * covering four permission groups (contacts, call log, phone state, storage) and a
 * re-authorization dialog. permissionStateUpload samples the current grant state, while the other
 * permission methods map one event to one counter per matched permission, using blocks of four
 * consecutive IDs in the order contacts, call log, phone state, storage. The three dialog methods
 * pick an ID from the calling activity's class name and share one piece of state: the
 * "isFileBackupDialog" boolean extra on that activity's Intent, which show only reads and click or
 * cancel read and then clear.
 */
package com.tencent.belnonor.permission.upload;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;

import app.report2.SoftUseUploadController;

/**
 * <h3>权限相关上报帮助类</h3>
 *
 */
public class PermissionUploadUtil {

    private static final String TAG = "PermissionUploadUtil";

    /**
     * 权限状态上报
     */
    public static void permissionStateUpload() {
        // Each call emits exactly five counts: one of 35236/35237 for contacts, one
        // platform-version count, and one each for call log, phone state and storage; for example
        // contacts granted on API 23 or above reports 35236 and 35238.
        if (PermissionChecker.checkPermission(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)) {
            SoftUseUploadController.reportCount(35236, false);
            // API level 23 is where Android began granting dangerous permissions at run time, so
            // this second contacts count splits grants by platform: 35238 from 23 up, 35239 below.
            if (Build.VERSION.SDK_INT >= 23) {
                SoftUseUploadController.reportCount(35238, false);
            } else {
                SoftUseUploadController.reportCount(35239, false);
            }
        } else {
            SoftUseUploadController.reportCount(35237, false);
            // Same version split for the denied case, using 35274 and 35275, which lie outside the
            // 35236–35245 block used by the other state counts.
            if (Build.VERSION.SDK_INT >= 23) {
                SoftUseUploadController.reportCount(35274, false);
            } else {
                SoftUseUploadController.reportCount(35275, false);
            }
        }

        // The remaining groups report one granted/denied pair each with no version split: call log
        // 35240/35241, phone state 35242/35243, storage 35244/35245.
        if (PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG)) {
            SoftUseUploadController.reportCount(35240, false);
        } else {
            SoftUseUploadController.reportCount(35241, false);
        }

        if (PermissionChecker.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            SoftUseUploadController.reportCount(35242, false);
        } else {
            SoftUseUploadController.reportCount(35243, false);
        }

        if (PermissionChecker.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            SoftUseUploadController.reportCount(35244, false);
        } else {
            SoftUseUploadController.reportCount(35245, false);
        }
    }

    /**
     * 系统权限弹窗数据-权限弹出数据上报
     *
     * @param permissions 权限数组
     */
    public static void requestByMUpload(String[] permissions) {
        // A null or empty array reports nothing.
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // One count per matching entry, compared with case-sensitive equals; READ_CONTACTS and
        // WRITE_CONTACTS in the same array report 35246 twice, and null or unknown entries are
        // skipped.
        for (String permission : permissions) {
            if (Manifest.permission.READ_CONTACTS.equals(permission) || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
                SoftUseUploadController.reportCount(35246, false);
            } else if (Manifest.permission.READ_CALL_LOG.equals(permission) || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
                SoftUseUploadController.reportCount(35247, false);
            } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                SoftUseUploadController.reportCount(35248, false);
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                SoftUseUploadController.reportCount(35249, false);
            }
        }
    }

    /**
     * 系统权限弹窗数据-允许
     *
     * @param permission 权限
     */
    public static void allowByMUpload(String permission) {

        // The constant is the receiver of equals, so a null or unmatched permission falls through
        // every branch and reports nothing; allow uses the block 35250–35253.
        if (Manifest.permission.READ_CONTACTS.equals(permission) || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            SoftUseUploadController.reportCount(35250, false);
        } else if (Manifest.permission.READ_CALL_LOG.equals(permission) || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            SoftUseUploadController.reportCount(35251, false);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            SoftUseUploadController.reportCount(35252, false);
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            SoftUseUploadController.reportCount(35253, false);
        }
    }

    /**
     * 系统权限弹窗数据-仅此一次拒绝
     *
     * @param permission 权限
     */
    public static void denyOnceByMUpload(String permission) {

        // Deny-once uses the block 35254–35257 in the same group order.
        if (Manifest.permission.READ_CONTACTS.equals(permission) || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            SoftUseUploadController.reportCount(35254, false);
        } else if (Manifest.permission.READ_CALL_LOG.equals(permission) || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            SoftUseUploadController.reportCount(35255, false);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            SoftUseUploadController.reportCount(35256, false);
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            SoftUseUploadController.reportCount(35257, false);
        }
    }

    /**
     * 系统权限弹窗数据-拒绝
     *
     * @param permission 权限
     */
    public static void denyAlwaysByMUpload(String permission) {

        // Deny-always uses the block 35258–35261 in the same group order.
        if (Manifest.permission.READ_CONTACTS.equals(permission) || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            SoftUseUploadController.reportCount(35258, false);
        } else if (Manifest.permission.READ_CALL_LOG.equals(permission) || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            SoftUseUploadController.reportCount(35259, false);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            SoftUseUploadController.reportCount(35260, false);
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            SoftUseUploadController.reportCount(35261, false);
        }
    }

    /**
     * 手动操作引导权限弹窗数据-引导页面权限弹出数据上报
     *
     * @param permission 权限
     */
    public static void requestByManualGuideUpload(String permission) {
        // Guide page shown uses the block 35262–35265; a null or unmatched permission reports
        // nothing.
        if (Manifest.permission.READ_CONTACTS.equals(permission) || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            SoftUseUploadController.reportCount(35262, false);
        } else if (Manifest.permission.READ_CALL_LOG.equals(permission) || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            SoftUseUploadController.reportCount(35263, false);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            SoftUseUploadController.reportCount(35264, false);
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            SoftUseUploadController.reportCount(35265, false);
        }
    }

    /**
     * 手动操作引导权限弹窗数据-引导授权
     *
     * @param permission 权限
     */
    public static void requestAllowdByManualGuideUpload(String permission) {
        // Grant from the guide page uses the block 35266–35269 in the same group order.
        if (Manifest.permission.READ_CONTACTS.equals(permission) || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            SoftUseUploadController.reportCount(35266, false);
        } else if (Manifest.permission.READ_CALL_LOG.equals(permission) || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            SoftUseUploadController.reportCount(35267, false);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            SoftUseUploadController.reportCount(35268, false);
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            SoftUseUploadController.reportCount(35269, false);
        }
    }

    /**
     * 首页或首次引导页重新授权弹出
     *
     * @param activity activity
     */
    public static void showAuthorizedDialogUpload(Activity activity) {
        if (activity == null) {
            return;
        }
        // The activity is matched by substring of its simple class name, and FirstGuideActivity is
        // tested first, so a name containing both strings counts as the guide page; any other
        // activity reports nothing.
        if (activity.getClass().getSimpleName().contains("FirstGuideActivity")) {
            SoftUseUploadController.reportCount(35285, false);
        } else if (activity.getClass().getSimpleName().contains("BelnoNorHomeActivity")) {
            Intent intent = activity.getIntent();
            // The extra reads as false when absent, so a home page started without it reports
            // 35289; this method leaves the flag set, so the click or cancel count that follows
            // still sees it.
            if (intent.getBooleanExtra("isFileBackupDialog", false)) {
                SoftUseUploadController.reportCount(35801, false);
            } else {
                SoftUseUploadController.reportCount(35289, false);
            }
        }
    }

    /**
     * 首页或首次引导页重新授权弹窗点击去授权按钮
     *
     * @param activity activity
     */
    public static void authorizedDialogClick2AuthorizeUpload(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity.getClass().getSimpleName().contains("FirstGuideActivity")) {
            SoftUseUploadController.reportCount(35286, false);
        } else if (activity.getClass().getSimpleName().contains("BelnoNorHomeActivity")) {
            Intent intent = activity.getIntent();
            if (intent.getBooleanExtra("isFileBackupDialog", false)) {
                SoftUseUploadController.reportCount(35802, false);
            } else {
                SoftUseUploadController.reportCount(35290, false);
            }
            // Clearing the flag after counting makes a later dialog on the same home activity
            // report the ordinary IDs (35289, 35290, 35291) instead of the backup ones until the
            // flag is set again; putExtra changes the activity's own Intent in place.
            intent.putExtra("isFileBackupDialog", false);
        }
    }

    /**
     * 首页或首次引导页重新授权弹窗点击取消按钮
     *
     * @param activity activity
     */
    public static void authorizedDialogCancelUpload(Activity activity) {
        if (activity == null) {
            return;
        }
        // Cancel mirrors the click path with its own IDs: 35287 for the guide page, 35803 for the
        // backup dialog on the home page and 35291 otherwise, and it clears the flag the same way.
        if (activity.getClass().getSimpleName().contains("FirstGuideActivity")) {
            SoftUseUploadController.reportCount(35287, false);
        } else if (activity.getClass().getSimpleName().contains("BelnoNorHomeActivity")) {
            Intent intent = activity.getIntent();
            if (intent.getBooleanExtra("isFileBackupDialog", false)) {
                SoftUseUploadController.reportCount(35803, false);
            } else {
                SoftUseUploadController.reportCount(35291, false);
            }
            intent.putExtra("isFileBackupDialog", false);
        }
    }
}
