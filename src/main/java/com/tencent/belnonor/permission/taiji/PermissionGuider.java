/*
 * Runs permission-guide flows for each group and records usage counts around them. Most
 * check*Solution methods first report a start count. They then try the helper (accessibility)
 * solution, fall back to the plain guide solution, and otherwise report that none exists and
 * return false. Both branches wrap the caller's CheckSolutionCallback: most wrappers re-check the
 * group's permissions, report enabled or not, and forward to the matching caller method. The other
 * static methods start process-protect or auto-start requests directly and answer single-id
 * queries over PermissionGuide.
 */
package com.tencent.belnonor.permission.taiji;

import android.content.Context;
import android.content.DialogInterface;

import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import app.report2.SoftUseUploadController;

import pelmelix.common.module.pgsdk.PermissionGuide;
import pelmelix.common.module.pgsdk.RequestCallback;

/**
 * All members are static; there is no instance state.
 */
public class PermissionGuider {

    private static final String TAG = "PermissionGuider";

    /**
     * check短信权限(包换辅助服务)
     */
    public static boolean checkSMSSolution(final Context context, final CheckSolutionCallback callback, int from) {
        // Reported on every call, before it is known whether any solution exists.
        SoftUseUploadController.reportCount(33405, false);
        // Helper mode is tried first, so when the SDK offers both (code 3) the accessibility flow
        // is chosen and the guide branch never runs.
        if (PermissionAdapter.checkSMSSolution(true)) {
            // getInfo's first argument stays 2 throughout this method for SMS; 'from' is passed
            // only on the start report, while the result reports pass 22.
            SoftUseUploadController.reportCountWithParam(32737, PermissionUploadInfo.getInfo(2, from), false);
            SoftUseUploadController.reportCount(33418, false);
            PermissionAdapter.checkSMSAccessibility(context, new CheckSolutionCallback() {
                @Override
                public void onAccessibilityCallback() {
                    // Re-reads the SMS state after the helper flow rather than using the flow's
                    // own result; every id must be 0 for the success report.
                    if (checkPermissionState(PermissionGuide.checkPermissions(PermissionAdapter.PERMISSION_SMS))) {
                        SoftUseUploadController.reportCountWithParam(32738, PermissionUploadInfo.getInfo(2, 22), false);
                    } else {
                        SoftUseUploadController.reportCountWithParam(33426, PermissionUploadInfo.getInfo(2, 22), false);
                    }
                    // Forwarded after the report call.
                    callback.onAccessibilityCallback();
                }

                // Empty, so on this branch this wrapper never reaches the caller's
                // onGuideCallback.
                @Override
                public void onGuideCallback() {

                }
            });
            // True means a flow was started and any result arrives through the callback; false
            // means no solution and no callback from this method.
            return true;
        } else if (PermissionAdapter.checkSMSSolution(false)) {
            SoftUseUploadController.reportCountWithParam(32737, PermissionUploadInfo.getInfo(2, from), false);
            SoftUseUploadController.reportCount(33419, false);
            // Guide results come through onGuideCallback; onAccessibilityCallback is forwarded
            // unchanged.
            PermissionAdapter.guideSMS(new CheckSolutionCallback() {
                @Override
                public void onAccessibilityCallback() {
                    callback.onAccessibilityCallback();
                }

                @Override
                public void onGuideCallback() {
                    if (checkPermissionState(PermissionGuide.checkPermissions(PermissionAdapter.PERMISSION_SMS))) {
                        SoftUseUploadController.reportCountWithParam(32738, PermissionUploadInfo.getInfo(2, 22), false);
                    } else {
                        SoftUseUploadController.reportCountWithParam(33426, PermissionUploadInfo.getInfo(2, 22), false);
                    }
                    callback.onGuideCallback();
                }
            });
            return true;
        }

        //无短信sdk sdk
        SoftUseUploadController.reportCount(33420, false);
        // Reached only when neither mode has a solution; the caller's callback is not invoked in
        // that case.
        return false;
    }

    /**
     * 通话记录check权限(包换辅助服务)
     */
    public static boolean checkCallLogSolution(final Context context, final CheckSolutionCallback callback, int from) {
        // Same structure as checkSMSSolution, with group 3 for getInfo and the call-log ids.
        SoftUseUploadController.reportCount(33406, false);
        if (PermissionAdapter.checkCallLogSolution(true)) {
            SoftUseUploadController.reportCountWithParam(32737, PermissionUploadInfo.getInfo(3, from), false);
            SoftUseUploadController.reportCount(33415, false);
            PermissionAdapter.checkCallLogAccessibility(context, new CheckSolutionCallback() {
                @Override
                public void onAccessibilityCallback() {
                    if (checkPermissionState(PermissionGuide.checkPermissions(PermissionAdapter.PERMISSION_CALL_LOG))) {
                        SoftUseUploadController.reportCountWithParam(32738, PermissionUploadInfo.getInfo(3, 22), false);
                    } else {
                        SoftUseUploadController.reportCountWithParam(33426, PermissionUploadInfo.getInfo(3, 22), false);
                    }
                    callback.onAccessibilityCallback();
                }

                @Override
                public void onGuideCallback() {

                }
            });
            return true;
        } else if (PermissionAdapter.checkCallLogSolution(false)) {
            SoftUseUploadController.reportCountWithParam(32737, PermissionUploadInfo.getInfo(3, from), false);
            SoftUseUploadController.reportCount(33416, false);
            PermissionAdapter.guideCallLog(new CheckSolutionCallback() {
                @Override
                public void onAccessibilityCallback() {
                    callback.onAccessibilityCallback();
                }

                @Override
                public void onGuideCallback() {
                    if (checkPermissionState(PermissionGuide.checkPermissions(PermissionAdapter.PERMISSION_CALL_LOG))) {
                        SoftUseUploadController.reportCountWithParam(32738, PermissionUploadInfo.getInfo(3, 22), false);
                    } else {
                        SoftUseUploadController.reportCountWithParam(33426, PermissionUploadInfo.getInfo(3, 22), false);
                    }
                    callback.onGuideCallback();
                }
            });
            return true;
        }

        //无通话记录sdk
        SoftUseUploadController.reportCount(33417, false);
        return false;
    }

    /**
     * 自启动check权限(包换辅助服务)
     */
    public static boolean checkAutoRunSolution(final Context context, final CheckSolutionCallback callback, int from) {
        // Same helper-then-guide order, with getInfo group 4.
        SoftUseUploadController.reportCount(33407, false);

        if (PermissionAdapter.checkAutoRunSolution(true)) {
            SoftUseUploadController.reportCountWithParam(32737, PermissionUploadInfo.getInfo(4, from), false);
            SoftUseUploadController.reportCount(33412, false);
            PermissionAdapter.checkAutoRunAccessibility(context, new CheckSolutionCallback() {
                @Override
                public void onAccessibilityCallback() {
                    if (checkPermissionState(PermissionGuide.checkPermissions(PermissionAdapter.PERMISSION_AUTO_RUN))) {
                        SoftUseUploadController.reportCountWithParam(32738, PermissionUploadInfo.getInfo(4, 22), false);
                    } else {
                        SoftUseUploadController.reportCountWithParam(33426, PermissionUploadInfo.getInfo(4, 22), false);
                    }
                    callback.onAccessibilityCallback();
                }

                @Override
                public void onGuideCallback() {

                }
            });
            return true;
        } else if (PermissionAdapter.checkAutoRunSolution(false)) {
            SoftUseUploadController.reportCountWithParam(32737, PermissionUploadInfo.getInfo(4, from), false);
            SoftUseUploadController.reportCount(33413, false);
            // In the guide branch this wrapper shows a confirmation dialog instead of querying the
            // SDK.
            PermissionAdapter.guideAutoRun(new CheckSolutionCallback() {
                @Override
                public void onAccessibilityCallback() {
                    callback.onAccessibilityCallback();
                }

                // Unlike the other groups, the auto-run outcome is not re-read from the SDK: the
                // success or not-enabled count depends on which button the user taps in this
                // dialog.
                @Override
                public void onGuideCallback() {
                    // The dialog is built from the passed context, so that context must be able to
                    // host a dialog when the guide ends.
                    DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(context, context.getClass());
                    builder.setTitle("温馨提示")
                            .setMessage("请确认自启权限是否已开启？")
                            .setPositiveButton("已成功开启", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int which) {
                                    SoftUseUploadController.reportCountWithParam(32738, PermissionUploadInfo.getInfo(4, 22), false);
                                    di.dismiss();
                                }
                            }).setNegativeButton("继续开启", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int which) {
                            SoftUseUploadController.reportCountWithParam(33426, PermissionUploadInfo.getInfo(4, 22), false);
                            di.dismiss();
                        }
                    });
                    builder.create(2).show();
                    // Runs right after show(), before the user chooses, so the caller cannot rely
                    // on a report having been made.
                    callback.onGuideCallback();
                }
            });
            return true;
        }

        //无 自启动权限sdk
        SoftUseUploadController.reportCount(33414, false);
        return false;
    }

    /**
     * 悬浮窗
     */
    public static boolean checkFloatWindowSolution(final Context context, final CheckSolutionCallback callback, int from) {
        // The float window reports no start or missing-solution counts. Its state is read as the
        // single id 5 through checkPermission, and any non-zero value counts as not enabled.
        if (PermissionAdapter.checkAlertFloatWindow(true)) {
            SoftUseUploadController.reportCountWithParam(32737, PermissionUploadInfo.getInfo(9, from), false);
            PermissionAdapter.checkFloatWindowAccessibility(context, new CheckSolutionCallback() {
                @Override
                public void onAccessibilityCallback() {

                    if (PermissionGuide.checkPermission(5) != 0) {
                        SoftUseUploadController.reportCountWithParam(33426, PermissionUploadInfo.getInfo(9, 22), false);
                    } else {
                        SoftUseUploadController.reportCountWithParam(32738, PermissionUploadInfo.getInfo(9, 22), false);
                    }
                    callback.onAccessibilityCallback();
                }

                @Override
                public void onGuideCallback() {

                }
            });
            return true;
        } else if (PermissionAdapter.checkAlertFloatWindow(false)) {
            SoftUseUploadController.reportCountWithParam(32737,  PermissionUploadInfo.getInfo(9, from), false);
            // PermissionAdapter.guideFloatWindow calls this wrapper first and only then reports
            // each id's outcome to the SDK.
            PermissionAdapter.guideFloatWindow(new CheckSolutionCallback() {
                @Override
                public void onAccessibilityCallback() {
                    callback.onAccessibilityCallback();
                }

                @Override
                public void onGuideCallback() {
                    if (PermissionGuide.checkPermission(5) != 0) {
                        SoftUseUploadController.reportCountWithParam(33426,  PermissionUploadInfo.getInfo(9, 22), false);
                    } else {
                        SoftUseUploadController.reportCountWithParam(32738,  PermissionUploadInfo.getInfo(9, 22), false);
                    }
                    callback.onGuideCallback();
                }
            });

            return true;
        }
        // Returns false without a report when neither mode has a float-window solution.
        return false;
    }

    /**
     * 联系人check权限(包换辅助服务)
     */
    public static boolean checkContactSolution(final Context context, final CheckSolutionCallback callback, int from) {
        SoftUseUploadController.reportCount(33408, false);
        // PermissionAdapter.checkContactSolution also returns false for one device model, so that
        // model always falls through to the missing-solution report.
        if (PermissionAdapter.checkContactSolution(true)) {
            SoftUseUploadController.reportCountWithParam(32737, PermissionUploadInfo.getInfo(1, from), false);
            SoftUseUploadController.reportCount(33409, false);
            PermissionAdapter.checkContactAccessibility(context, new CheckSolutionCallback() {
                @Override
                public void onAccessibilityCallback() {
                    // Contact state is read through PermissionChecker on the two contact
                    // permission strings rather than through the SDK ids.
                    if (PermissionChecker.checkPermission("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS")) {
                        SoftUseUploadController.reportCountWithParam(33426, PermissionUploadInfo.getInfo(1, 22), false);
                    } else {
                        SoftUseUploadController.reportCountWithParam(32738, PermissionUploadInfo.getInfo(1, 22), false);
                    }
                    callback.onAccessibilityCallback();
                }

                @Override
                public void onGuideCallback() {

                }
            });
            return true;
        } else if (PermissionAdapter.checkContactSolution(false)) {
            // Here the group count comes before the start report, the reverse of the other groups.
            SoftUseUploadController.reportCount(33410, false);
            SoftUseUploadController.reportCountWithParam(32737, PermissionUploadInfo.getInfo(1, from), false);
            PermissionAdapter.guideContact(new CheckSolutionCallback() {
                @Override
                public void onAccessibilityCallback() {
                    callback.onAccessibilityCallback();
                }

                @Override
                public void onGuideCallback() {
                    if (PermissionChecker.checkPermission("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS")) {
                        SoftUseUploadController.reportCountWithParam(33426, PermissionUploadInfo.getInfo(1, 22), false);
                    } else {
                        SoftUseUploadController.reportCountWithParam(32738, PermissionUploadInfo.getInfo(1, 22), false);
                    }
                    callback.onGuideCallback();
                }
            });
            return true;
        }

        //无联系人sdk
        SoftUseUploadController.reportCount(33411, false);
        return false;
    }

    /**
     * Same rule as PermissionAdapter's copy: true only when every entry is 0, and true for an
     * empty array; for example, {0, 2} gives false.
     */
    private static boolean checkPermissionState(int[] result) {
        boolean ret = true;
        for (int item : result) {
            ret = ret && item == 0;
        }
        return ret;
    }

    /**
     * 查询是否开启后台运行权限，如果没有则跳转设置界面
     */
    public static void guideProcessSolution() {
        // Passes null; the inner callback then skips the forward but still reports.
        guideProcessSolution(null);
    }

    /**
     * Process protection is id 3 here, the same value as PERMISSION_PROCESS_PROTECT; getInfo uses
     * group 8 for its report.
     */
    public static void guideProcessSolution(final RequestCallback callback) {

        // Both values only feed the log lines; the request below is made whatever they hold.
        boolean hasPermission = checkPermission(3);
        boolean hasSolution = checkSolutionState(3);

        FileLog.logInfo(TAG, "hasPermission " + hasPermission);
        FileLog.logInfo(TAG, "hasSolution " + hasSolution);

        // Built without skipCheck, unlike guideAutoStartupSolution.
        PermissionGuide.build(3).request(new RequestCallback() {
            @Override
            public void onCallback(int[] ints, int[] ints1) {
                // The caller's callback, if there is one, runs before the report, and the report
                // is the same whatever the result codes are.
                if (null != callback) {
                    callback.onCallback(ints, ints1);
                }
                SoftUseUploadController.reportCountWithParam(32738, PermissionUploadInfo.getInfo(8, 22), false);
            }
        });
    }

    /**
     * 查询是否开启自启动权限，如果没有则跳转设置界面
     */
    public static void guideAutoStartupSolution() {
        // Passes null; the result report still happens.
        guideAutoStartupSolution(null);
    }

    /**
     * 查询是否开启自启动权限，如果没有则跳转设置界面
     */
    public static void guideAutoStartupSolution(final RequestCallback callback) {
        FileLog.logInfo(TAG, "guideAutoStartupSolution ");
        // skipCheck(true) is set here, and the result report does not depend on ints1.
        PermissionGuide.build(4).skipCheck(true).request(new RequestCallback() {
            @Override
            public void onCallback(int[] ints, int[] ints1) {
                if (null != callback) {
                    callback.onCallback(ints, ints1);
                }
                SoftUseUploadController.reportCountWithParam(32738, PermissionUploadInfo.getInfo(4, 22), false);
            }
        });
    }

    /**
     * 查询对应权限是否有引导方案，true：有方案
     */
    public static boolean checkSolutionState(int permission) {
        // Guide-mode test for codes 2 or 3; the SDK is queried a second time when the first value
        // is not 2.
        return PermissionGuide.hasAdapterSolution(permission) == 2 ||
                PermissionGuide.hasAdapterSolution(permission) == 3;
    }

    /**
     * 查询对应权限是否有辅助升级方案，true：有方案
     */
    public static boolean checkHelperSolutionState(int permission) {
        // Helper-mode test for codes 1 or 3, matching PermissionAdapter's hasAccessibility branch.
        return PermissionGuide.hasAdapterSolution(permission) == 1 ||
                PermissionGuide.hasAdapterSolution(permission) == 3;
    }

    /**
     * 权限查询，true，返回已开启
     */
    public static boolean checkPermission(int pcPermission) {
        // Reads only the first entry of the returned array, so the SDK must return at least one
        // value; 0 means enabled, as elsewhere in this class.
        return PermissionGuide.checkPermissions(pcPermission)[0] == 0;
    }
}
