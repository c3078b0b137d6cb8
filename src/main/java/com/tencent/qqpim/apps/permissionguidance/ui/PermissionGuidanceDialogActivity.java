/*
 * Runs a queue of requested permissions, bits 1, 2, 4, 8, 16 and 32, through the accessibility
 * service, reporting counts for each. The queue and currentPermission are static, so they outlive
 * each dialog instance. A launch carrying PERMISSION resets and refills the queue. A launch
 * carrying OPEN_PERMISSION 0 or 1 reports the outcome for currentPermission. It then either tells
 * AccessibilityClickController to dispatch and closes, if the queue is empty, or moves on through
 * showNextPermission. showNextPermission loads the stored script for the next permission, parses
 * it into Actions, and starts PermissionAccessibility with the steps and an AccessibilityClickTask
 * weighted by totalWeight.
 */
package com.tencent.qqpim.apps.permissionguidance.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.Button;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.accessibilityclick.task.AccessibilityClickTask;
import com.tencent.qqpim.apps.accessibilityclick.ui.AccessibilityClickController;
import com.tencent.qqpim.apps.permissionguidance.ActionParser;
import com.tencent.qqpim.apps.permissionguidance.logic.Action;
import com.tencent.qqpim.apps.permissionguidance.logic.PermissionAccessibility;
import com.tencent.qqpim.common.config.AppPreferences;
import com.tencent.qqpim.common.software.PackageInfoHelper;
import app.AppContext;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class PermissionGuidanceDialogActivity extends PimBaseActivity {

    /**
     * Capacity 6 matches the six permission bits. Because the queue is cleared before refilling,
     * one launch adds at most six, so add never exceeds the bound.
     */
    private static LinkedBlockingQueue<Integer> pendingPermissions = new LinkedBlockingQueue<>(6);
    private static final String logTag = PermissionGuidanceDialogActivity.class.getSimpleName();

    private int fromModule = -1;
    /**
     * Weight passed to AccessibilityClickTask: 10 per permission bit, except 15 for bit 32; for
     * example PERMISSION 1|32 gives 25. It belongs to one instance, so it is non-zero only in an
     * instance launched with PERMISSION.
     */
    private int totalWeight = 0;

    private View.OnClickListener openClickListener = new PermissionOpenClickListener(this);

    /**
     * The permission most recently taken from the queue, kept statically so a later
     * OPEN_PERMISSION launch can report which permission the outcome concerns.
     */
    private static int currentPermission = 0;

    @Override
    protected final void initViews() {
        Intent intent = getIntent();
        if (intent != null) {

            // Converts FROM_MODULE 0 to 4 into report values 1, 6, 15, 7 and 16; otherwise the
            // value stays -1.
            switch (intent.getIntExtra("FROM_MODULE", -1)) {
                case 0:
                    fromModule = 1;
                    break;
                case 1:
                    fromModule = 6;
                    break;
                case 2:
                    fromModule = 15;
                    break;
                case 3:
                    fromModule = 7;
                    break;
                case 4:
                    fromModule = 16;
                    break;

            }

            int permissions = intent.getIntExtra("PERMISSION", 0);

            // A launch that requests permissions starts a new run, so entries left from an
            // earlier run are dropped.
            if (permissions != 0) {
                pendingPermissions.clear();
            }

            // Bits are queued in the order 1, 4, 2, 8, 16, 32, which is the order
            // showNextPermission handles them; for example PERMISSION 6 queues 4 before 2.
            if ((permissions & 1) == 1) {
                pendingPermissions.add(1);
                totalWeight += 10;
            }

            if ((permissions & 4) == 4) {
                pendingPermissions.add(4);
                totalWeight += 10;
            }

            if ((permissions & 2) == 2) {
                pendingPermissions.add(2);
                totalWeight += 10;
            }

            if ((permissions & 8) == 8) {
                pendingPermissions.add(8);
                totalWeight += 10;
            }

            if ((permissions & 16) == 16) {
                pendingPermissions.add(16);
                totalWeight += 10;
            }

            if ((permissions & 32) == 32) {
                pendingPermissions.add(32);
                if ("samsung".equalsIgnoreCase(Build.MANUFACTURER)) {
                    // 用户在悬浮窗提示框出现
                    SoftUseUploadController.reportCount(32273, false);
                }

                totalWeight += 15;
            }

            // A missing OPEN_PERMISSION (-1) takes neither branch. Values 0 and 1 both report on
            // currentPermission and advance the queue; they differ only in report ids and in the
            // flag passed to dispatch.
            byte open = intent.getByteExtra("OPEN_PERMISSION", (byte) -1);

            if (open == 0) {
                switch (currentPermission) {
                    case 1:
                        SoftUseUploadController.reportCount(32246, false);
                        break;
                    case 2:
                        SoftUseUploadController.reportCount(32247, false);
                        break;
                    case 4:
                        SoftUseUploadController.reportCount(32248, false);
                        break;
                    case 8:
                        SoftUseUploadController.reportCount(32250, false);
                        break;
                    case 16:
                        SoftUseUploadController.reportCount(32249, false);
                        break;
                    case 32:
                        // P_A_O is stored as true in both outcome branches for bit 32.
                        AppPreferences.getInstance().putBoolean("P_A_O", true);

                        // 用户通过权限提示，主动点击打开悬浮窗进行确认

                        SoftUseUploadController.reportCount(32251, false);
                        if ("samsung"
                                .equalsIgnoreCase(Build.MANUFACTURER)) {
                            // 开悬浮窗-三星
                            SoftUseUploadController.reportCount(32276, false);

                            // On Samsung devices, the version of the first of two package names
                            // found is reported as name:versionCode; if neither is installed,
                            // nothing is reported.
                            PackageInfoHelper packageInfoHelper = new PackageInfoHelper(
                                    AppContext.context);
                            PackageInfo packageInfo = packageInfoHelper.getPackageInfo(
                                    "com.samsung.android.sm"
                            );

                            if (packageInfo != null) {
                                SoftUseUploadController.reportCountWithParam(32285,
                                        "com.samsung.android.sm:"
                                                + String.valueOf(packageInfo.versionCode),
                                        false);
                            } else {
                                packageInfo = packageInfoHelper.getPackageInfo(
                                        "com.samsung.android.sm_cn"
                                );
                                if (packageInfo != null) {
                                    SoftUseUploadController.reportCountWithParam(32285,
                                            "com.samsung.android.sm_cn:"
                                                    + String.valueOf(packageInfo.versionCode),
                                            false);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

                // When the queue is empty, the controller is told to dispatch and the dialog
                // closes. Otherwise the next permission starts, which also closes this instance.
                // finish does not return here, so the layout setup below still runs.
                if (pendingPermissions.isEmpty()) {
                    AccessibilityClickController.getInstance().dispatch(false);
                    finish();
                } else {
                    showNextPermission();
                }
            } else if (open == 1) {

                switch (currentPermission) {
                    case 1:
                        SoftUseUploadController.reportCount(32240, false);
                        break;
                    case 2:
                        SoftUseUploadController.reportCount(32241, false);
                        break;
                    case 4:
                        SoftUseUploadController.reportCount(32242, false);
                        break;
                    case 8:
                        SoftUseUploadController.reportCount(32244, false);
                        break;
                    case 16:
                        SoftUseUploadController.reportCount(32243, false);
                        break;
                    case 32:
                        AppPreferences.getInstance().putBoolean("P_A_O", true);
                        // 用户在悬浮窗提示框取消确认
                        SoftUseUploadController.reportCount(32245, false);
                        if ("samsung"
                                .equalsIgnoreCase(Build.MANUFACTURER)) {
                            // 取消悬浮窗-三星
                            SoftUseUploadController.reportCount(32275, false);

                            PackageInfoHelper packageInfoHelper = new PackageInfoHelper(
                                    AppContext.context);
                            PackageInfo packageInfo = packageInfoHelper.getPackageInfo(
                                    "com.samsung.android.sm"
                            );

                            if (packageInfo != null) {
                                SoftUseUploadController.reportCountWithParam(32297,
                                        "com.samsung.android.sm:"
                                                + String.valueOf(packageInfo.versionCode),
                                        false);
                            } else {
                                packageInfo = packageInfoHelper.getPackageInfo(
                                        "com.samsung.android.sm_cn"
                                );
                                if (packageInfo != null) {
                                    SoftUseUploadController.reportCountWithParam(32297,
                                            "com.samsung.android.sm_cn:"
                                                    + String.valueOf(packageInfo.versionCode),
                                            false);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (pendingPermissions.isEmpty()) {
                    AccessibilityClickController.getInstance().dispatch(true);
                    finish();
                } else {
                    showNextPermission();
                }
            }
        }

        setContentView(R.layout.permission_guidance_dialog);

        Button openBtn = (Button) findViewById(R.id.permission_guidance_open);
        openBtn.setOnClickListener(openClickListener);

        // On API 16 and above, with the accessibility service enabled, the dialog switches to
        // one-key mode: the description is hidden and the button text and image change. Otherwise
        // the default layout stays and 32231 is reported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (PermissionAccessibility.isEnabled()) {
                // 可以引导用户无障碍一键授权
                SoftUseUploadController.reportCount(32233, false);
                findViewById(R.id.des).setVisibility(View.GONE);
                openBtn.setText(R.string.str_accessibility_one_key_open_dialog);
                findViewById(R.id.image).setBackgroundResource(R.drawable.accessibility_permission_deny);
            } else {
                // 向用户引导开启无障碍服务
                SoftUseUploadController.reportCount(32231, false);
            }
        } else {
            // 不能显示引导开启无障碍服务
            SoftUseUploadController.reportCount(32231, false);
        }
    }

    /**
     * Read only in onRestart. When true, coming back to the dialog continues with the next
     * permission if the accessibility service is now enabled; otherwise it drops the queue and
     * closes.
     */
    boolean needsRecheck = false;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onRestart() {
        super.onRestart();
        if (needsRecheck && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (PermissionAccessibility.isEnabled()) {
                showNextPermission();
            } else {
                pendingPermissions.clear();
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Backing out abandons the whole run, so the static queue is emptied for the next launch.
        pendingPermissions.clear();
        super.onBackPressed();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    final void showNextPermission() {
        // poll returns null on an empty queue; in that case nothing happens and the activity stays
        // open.
        Integer permssion = pendingPermissions.poll();
        if (permssion != null) {

            currentPermission = permssion;
            int astype = 0;
            String json = null;
            // Each permission maps to a preference key holding its script and to a controller
            // type: 1, 8 and 16 give 0, 2 gives 1, 4 gives 2, and 32 gives 3. Any other value
            // leaves json null, and the empty check below closes the dialog.
            switch (permssion) {
                case 1:
                    json = AppPreferences.getInstance().getString("P_A_J", "");
                    astype = 0;
                    SoftUseUploadController.reportCount(32234, false);
                    break;
                case 4:
                    json = AppPreferences.getInstance().getString("P_A_J_C", "");
                    astype = 2;
                    SoftUseUploadController.reportCount(32236, false);

                    break;
                case 2:
                    json = AppPreferences.getInstance().getString("P_A_J_SMS", "");
                    astype = 1;
                    SoftUseUploadController.reportCount(32235, false);
                    break;
                case 8:
                    json = AppPreferences.getInstance().getString("P_A_J_S", "");
                    astype = 0;
                    SoftUseUploadController.reportCount(32238, false);
                    break;
                case 16:
                    json = AppPreferences.getInstance().getString("P_A_J_N", "");
                    astype = 0;
                    SoftUseUploadController.reportCount(32237, false);
                    break;
                case 32:
                    json = AppPreferences.getInstance().getString("P_A_J_A", "");
                    astype = 3;
                    SoftUseUploadController.reportCount(32239, false);
                    break;
                default:
                    break;
            }
            // Any failure from here on closes the dialog without starting anything: no stored
            // script, an empty decode, nothing parsed, a null first action, only one action, or
            // API below 16. The rest of the queue stays for a later launch.
            if (TextUtils.isEmpty(json)) {
                finish();
                return;
            }

            // The stored value is URL-safe Base64; the decoded bytes become a string in the
            // platform default charset.
            byte[] jsonbytes = Base64.decode(json, Base64.URL_SAFE);
            json = new String(jsonbytes);
            if (TextUtils.isEmpty(json)) {
                finish();
                return;
            }

            ArrayList<Action> actions = ActionParser.parse(json);
            if (actions == null || actions.isEmpty()) {
                finish();
                return;
            }
            // Only the fast flag of the first parsed Action is used. That Action is then removed,
            // so the service gets the remaining steps; for example three parsed actions send two.
            Action action = actions.get(0);
            if (action == null) {
                finish();
                return;
            }

            actions.remove(0);
            if (actions.isEmpty()) {
                finish();
                return;
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                finish();
                return;
            }

            // The service gets ac.ky set to 2, the step list under kal and the fast flag. The
            // controller type is set before the task starts with totalWeight.
            Intent intent = new Intent();
            intent.putExtra("ac.ky", 2);
            intent.putParcelableArrayListExtra("kal", actions);
            intent.putExtra("ac.fast", action.fast);
            intent.setClass(getApplicationContext(), PermissionAccessibility.class);
            startService(intent);
            AccessibilityClickController mAccessibilityClickController = AccessibilityClickController
                    .getInstance();
            mAccessibilityClickController.setCurrentType(astype);
            new AccessibilityClickTask(new ActionCompletionListener(this))
                    .execute(totalWeight);

            // This instance closes right after the handoff. The static queue keeps the permissions
            // that remain.
            finish();
        }
    }

    /**
     * Nothing is left to do once the views are up.
     */
    @Override
    protected void onUIInitFinished() {
    }

    @Override
    protected final void initData() {

    }

}
