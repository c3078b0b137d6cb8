/*
 * Turns permission states and permission-flow events into calls to
 * SoftUseUploadController.reportCount, each passing a fixed event id and false. One method samples
 * the current grant state of four permission groups. Five methods map one permission name onto one
 * of four group ids, and requestByMUpload does the same for each element of an array. Three
 * methods report the show, authorize and cancel events of an authorization dialog, keyed on the
 * class of the hosting activity. The class keeps no state of its own; the only shared state is the
 * isFileBackupDialog extra on the home activity's intent, which the show method reads and the
 * click and cancel methods read and then clear.
 */
package com.tencent.belnonor.apps.mpermission.upload;

import com.tencent.wscl.wslib.platform.Logger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.firstguid.FirstGuideActivity;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;

import app.report2.SoftUseUploadController;

/**
 * 权限数据的上报
 */
public class PermissionUploadUtil {
    private static final String TAG = "PermissionUploadUtil";

    /**
     * 权限当前状态打点
     */
    public static void permissionStateUpload() {
        // 通讯录读、写权限
        if (PermissionChecker.checkPermission(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS)) {
            // Each call sends five reports: one granted or not-granted id for each of the four
            // groups, plus a second contacts id.
            SoftUseUploadController.reportCount(35236, false);
            // The second contacts id depends on whether the device runs API level 23
            // (Build.VERSION_CODES.M) or later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SoftUseUploadController.reportCount(35238, false);
            } else {
                SoftUseUploadController.reportCount(35239, false);
            }
        } else {
            // The not-granted branch mirrors the granted one with its own pair. Each combination
            // of grant state and SDK level gets a distinct second id: 35238, 35239, 35274 or
            // 35275.
            SoftUseUploadController.reportCount(35237, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                SoftUseUploadController.reportCount(35274, false);
            } else {
                SoftUseUploadController.reportCount(35275, false);
            }
        }
        // 通话记录读写权限
        if (PermissionChecker.checkPermission(Manifest.permission.READ_CALL_LOG,
                Manifest.permission.WRITE_CALL_LOG)) {
            // The call-log, phone-state and storage groups report only a granted or not-granted
            // id, with no SDK split.
            SoftUseUploadController.reportCount(35240, false);
        } else {
            SoftUseUploadController.reportCount(35241, false);
        }
        // 手机状态权限
        if (PermissionChecker.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
            SoftUseUploadController.reportCount(35242, false);
        } else {
            SoftUseUploadController.reportCount(35243, false);
        }
        // 存储读写权限
        if (PermissionChecker.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Both the read and the write name are passed to PermissionChecker.checkPermission,
            // which decides how the pair is combined.
            SoftUseUploadController.reportCount(35244, false);
        } else {
            SoftUseUploadController.reportCount(35245, false);
        }
    }

    /**
     * M管家动态请求打点
     */
    public static void requestByMUpload(String[] permissions) {
        if (permissions == null || permissions.length == 0) {
            return;
        }
        // Reports once per element, not once per group. An array holding READ_CONTACTS and
        // WRITE_CONTACTS sends 35246 twice, and names outside the four groups are skipped without
        // a report.
        for (String permission : permissions) {
            if (Manifest.permission.READ_CONTACTS.equals(permission)
                    || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
                // 通讯录读、写权限
                SoftUseUploadController.reportCount(35246, false);
            } else if (Manifest.permission.READ_CALL_LOG.equals(permission)
                    || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
                // 通话记录读写权限
                SoftUseUploadController.reportCount(35247, false);
            } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                // 手机状态权限
                SoftUseUploadController.reportCount(35248, false);
            } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                    || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                // 存储读写权限
                SoftUseUploadController.reportCount(35249, false);
            }
        }
    }

    /**
     * M管家动态同意请求打点
     */
    public static void allowByMUpload(String permission) {
        // The read and write names of a group map to the same id. A null permission matches no
        // branch, because equals is called on the constant, so nothing is reported and nothing is
        // thrown. The five single-permission methods share this mapping in the same order
        // (contacts, call log, phone state, storage). They differ only in their block of four
        // consecutive ids, here 35250 to 35253.
        if (Manifest.permission.READ_CONTACTS.equals(permission)
                || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            // 通讯录读、写权限
            SoftUseUploadController.reportCount(35250, false);
        } else if (Manifest.permission.READ_CALL_LOG.equals(permission)
                || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            // 通话记录读写权限
            SoftUseUploadController.reportCount(35251, false);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            // 手机状态权限
            SoftUseUploadController.reportCount(35252, false);
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            // 存储读写权限
            SoftUseUploadController.reportCount(35253, false);
        }
    }

    /**
     * M管家动态单次拒绝请求打点
     */
    public static void denyOnceByMUpload(String permission) {
        // Same mapping as allowByMUpload, using ids 35254 to 35257.
        if (Manifest.permission.READ_CONTACTS.equals(permission)
                || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            // 通讯录读、写权限
            SoftUseUploadController.reportCount(35254, false);
        } else if (Manifest.permission.READ_CALL_LOG.equals(permission)
                || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            // 通话记录读写权限
            SoftUseUploadController.reportCount(35255, false);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            // 手机状态权限
            SoftUseUploadController.reportCount(35256, false);
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            // 存储读写权限
            SoftUseUploadController.reportCount(35257, false);
        }
    }

    /**
     * M管家动态永久拒绝请求打点
     */
    public static void denyAlwaysByMUpload(String permission) {
        // Same mapping as allowByMUpload, using ids 35258 to 35261.
        if (Manifest.permission.READ_CONTACTS.equals(permission)
                || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            // 通讯录读、写权限
            SoftUseUploadController.reportCount(35258, false);
        } else if (Manifest.permission.READ_CALL_LOG.equals(permission)
                || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            // 通话记录读写权限
            SoftUseUploadController.reportCount(35259, false);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            // 手机状态权限
            SoftUseUploadController.reportCount(35260, false);
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            // 存储读写权限
            SoftUseUploadController.reportCount(35261, false);
        }
    }

    /**
     * 手动引导请求打点
     */
    public static void requestByManualGuideUpload(String permission) {
        // Same mapping as allowByMUpload, using ids 35262 to 35265.
        if (Manifest.permission.READ_CONTACTS.equals(permission)
                || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            // 通讯录读、写权限
            SoftUseUploadController.reportCount(35262, false);
        } else if (Manifest.permission.READ_CALL_LOG.equals(permission)
                || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            // 通话记录读写权限
            SoftUseUploadController.reportCount(35263, false);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            // 手机状态权限
            SoftUseUploadController.reportCount(35264, false);
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            // 存储读写权限
            SoftUseUploadController.reportCount(35265, false);
        }
    }

    /**
     * 手动引导授权请求打点
     */
    public static void requestAllowdByManualGuideUpload(String permission) {
        // Same mapping as allowByMUpload, using ids 35266 to 35269.
        if (Manifest.permission.READ_CONTACTS.equals(permission)
                || Manifest.permission.WRITE_CONTACTS.equals(permission)) {
            // 通讯录读、写权限
            SoftUseUploadController.reportCount(35266, false);
        } else if (Manifest.permission.READ_CALL_LOG.equals(permission)
                || Manifest.permission.WRITE_CALL_LOG.equals(permission)) {
            // 通话记录读写权限
            SoftUseUploadController.reportCount(35267, false);
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            // 手机状态权限
            SoftUseUploadController.reportCount(35268, false);
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)
                || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            // 存储读写权限
            SoftUseUploadController.reportCount(35269, false);
        }
    }

    /**
     * The id depends on the activity class: FirstGuideActivity gives 35285, and
     * BelnoNorHomeActivity gives 35801 or 35289 depending on the isFileBackupDialog extra. Any
     * other activity gives no report, though the log line still runs.
     */
    public static void showAuthorizedDialogUpload(Activity activity) {
        if (activity == null) {
            return;
        }
        Logger.i("SoftUseUploadController", "show");
        if (activity instanceof FirstGuideActivity) {
            SoftUseUploadController.reportCount(35285, false);
        } else if (activity instanceof BelnoNorHomeActivity) {
            // The extra is only read here, not cleared, so the click or cancel report that follows
            // sees the same value. A missing extra counts as false.
            boolean isFileBackupDialog = activity.getIntent().getBooleanExtra("isFileBackupDialog", false);
            if (isFileBackupDialog) {
                SoftUseUploadController.reportCount(35801, false);
            } else {
                SoftUseUploadController.reportCount(35289, false);
            }
        }
    }

    /**
     * Follows the same activity-class split as showAuthorizedDialogUpload, with ids 35286, 35802
     * and 35290.
     */
    public static void authorizedDialogClick2AuthorizeUpload(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity instanceof FirstGuideActivity) {
            SoftUseUploadController.reportCount(35286, false);
        } else if (activity instanceof BelnoNorHomeActivity) {
            Intent intent = activity.getIntent();
            boolean isFileBackupDialog = intent.getBooleanExtra("isFileBackupDialog", false);
            if (isFileBackupDialog) {
                SoftUseUploadController.reportCount(35802, false);
            } else {
                SoftUseUploadController.reportCount(35290, false);
            }
            // The flag is reset only after the id has been chosen; clearing it first would make
            // the home activity always report 35290. Because the activity's own intent is changed,
            // later dialogs on that activity count as non-backup until the extra is set again.
            intent.putExtra("isFileBackupDialog", false);
        }
    }

    /**
     * Reports a cancel, with ids 35287 for the first-guide activity and 35803 or 35291 for the
     * home activity with or without the backup flag.
     */
    public static void authorizedDialogCancelUpload(Activity activity) {
        if (activity == null) {
            return;
        }
        if (activity instanceof FirstGuideActivity) {
            SoftUseUploadController.reportCount(35287, false);
        } else if (activity instanceof BelnoNorHomeActivity) {
            Intent intent = activity.getIntent();
            boolean isFileBackupDialog = intent.getBooleanExtra("isFileBackupDialog", false);
            if (isFileBackupDialog) {
                SoftUseUploadController.reportCount(35803, false);
            } else {
                SoftUseUploadController.reportCount(35291, false);
            }
            // Cleared after reporting, as in authorizedDialogClick2AuthorizeUpload, so either
            // closing action uses up the flag.
            intent.putExtra("isFileBackupDialog", false);
        }

    }
}
