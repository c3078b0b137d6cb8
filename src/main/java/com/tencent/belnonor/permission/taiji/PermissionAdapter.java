/*
 * Maps each permission group to a fixed array of guide-SDK ids and wraps PermissionGuide calls
 * around those arrays. init configures the SDK and keeps the Application for getContext. The
 * check*Solution methods ask whether the SDK has a solution for a group, in helper (accessibility)
 * mode or in plain guide mode. The check*Accessibility methods run a helper request and toast
 * whether every id came back as 0. The guide* methods run a guide request, notify the caller, then
 * report each id's outcome back to the SDK.
 */
package com.tencent.belnonor.permission.taiji;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.tencent.belnonor.permission.taiji.callback.ExecuteHelperCallbackImpl;
import com.tencent.belnonor.permission.taiji.callback.PageCallbackImpl;
import com.tencent.belnonor.permission.taiji.callback.WindowCallbackImpl;
import com.tencent.belnonor.permission.taiji.ui.CheckAccessibilityManager;
import com.tencent.wscl.wslib.platform.PcSwitch;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import pelmelix.common.module.pgsdk.PermissionGuide;
import pelmelix.common.module.pgsdk.RequestCallback;
import pelmelix.common.module.pgsdk.UpdateListener;
import pelmelix.common.module.pgsdk.manager.ITaijiPrivacyManager;

public class PermissionAdapter {

    /**
     * checkSolutionState reads only element 0 of each array; requests receive the whole array.
     */
    public static final int[] PERMISSION_CONTACT = {
            21,
            22,
            23};

    public static final int[] PERMISSION_CALL_LOG = {
            11,
            12,
            13};

    public static final int[] PERMISSION_SMS = {
            14,
            15,
            16,
            17};

    public static final int[] PERMISSION_AUTO_RUN = {
            4,
    };

    public static final int[] PERMISSION_PROCESS_PROTECT = {
            3,
    };

    public static final int[] PERMISSION_FLOAT_WINDOW = {
            5,

    };

    /**
     * Set only by init; getContext returns null until init has run with a non-null Application.
     */
    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    /**
     * 初始化
     */
    public static void init(Application application, UpdateListener listener) {

        // A null application, or one without an application context, leaves the SDK unconfigured
        // and sContext unchanged.
        if (application == null || application.getApplicationContext() == null) {
            return;
        }

        // The Application itself is stored, not the value of getApplicationContext.
        sContext = application;

        PermissionGuide.init("YOUR_PRODUCT_ID");

        // Supplies device identifiers and the privacy-agreement state to the SDK; each getter
        // queries the platform helpers at call time.
        PermissionGuide.setTaijiPrivacyManager(new ITaijiPrivacyManager() {
            @Override
            public String getImei() {
                return PlatformInfo.getImei();
            }

            @Override
            public String getModel() {
                return PlatformInfo.getModel();
            }

            @Override
            public boolean hasAgreePrivacyProtocal() {
                return PcSwitch.isAwPcEnabled();
            }
        });

        PermissionGuide.setLogEnable(true);

        PermissionGuide.pullAdapterSolution();

        PermissionGuide.setPageCallback(new PageCallbackImpl());

        PermissionGuide.setWindowCallback(new WindowCallbackImpl());

        PermissionGuide.setHelperCallback(new ExecuteHelperCallbackImpl());

        PermissionGuide.registerUpdateListener(listener);
    }


    /**
     * Accepts SDK solution codes 1 or 3 in helper mode and 2 or 3 in guide mode, so 3 counts for
     * both. Example: a code of 2 gives false with hasAccessibility true and true with it false.
     * Only permission[0] is queried (14 for the SMS group), and the SDK is asked a second time
     * when the first value does not match.
     */
    private static boolean checkSolutionState(int[] permission, boolean hasAccessibility) {
        if (hasAccessibility) {
            return PermissionGuide.hasAdapterSolution(permission[0]) == 1
                    || PermissionGuide.hasAdapterSolution(permission[0]) == 3;
        } else {
            return PermissionGuide.hasAdapterSolution(permission[0]) == 2
                    || PermissionGuide.hasAdapterSolution(permission[0]) == 3;
        }
    }

    public static boolean checkContactSolution(boolean hasAccessibility) {
        // One device model running SDK level 19 is reported as having no contact solution in
        // either mode, before the SDK is asked.
        if (PlatformInfo.getModel().equals("OPPO R7st") && PlatformInfo.getSdkVersion() == 19) {
            return false;
        }
        return checkSolutionState(PERMISSION_CONTACT, hasAccessibility);
    }

    /**
     * Each group method differs only in the array it hands to checkSolutionState; only contacts
     * adds a device rule.
     */
    public static boolean checkAutoRunSolution(boolean hasAccessibility) {
        return checkSolutionState(PERMISSION_AUTO_RUN, hasAccessibility);
    }

    public static boolean checkSMSSolution(boolean hasAccessibility) {
        return checkSolutionState(PERMISSION_SMS, hasAccessibility);
    }

    public static boolean checkProcessProtectSolution(boolean hasAccessibility) {
        return checkSolutionState(PERMISSION_PROCESS_PROTECT, hasAccessibility);
    }

    public static boolean checkCallLogSolution(boolean hasAccessibility) {
        return checkSolutionState(PERMISSION_CALL_LOG, hasAccessibility);
    }

    public static boolean checkAlertFloatWindow(boolean hasAccessibility) {
        return checkSolutionState(PERMISSION_FLOAT_WINDOW, hasAccessibility);
    }

    /**
     * Each check*Accessibility method hands its group's array to checkAccessibility; the context
     * must stay usable for the toast shown later.
     */
    public static void checkSMSAccessibility(final Context context, final CheckSolutionCallback callback) {
        checkAccessibility(context, PERMISSION_SMS, callback);
    }

    public static void checkContactAccessibility(final Context context, final CheckSolutionCallback callback) {
        checkAccessibility(context, PERMISSION_CONTACT, callback);
    }

    public static void checkAutoRunAccessibility(final Context context, final CheckSolutionCallback callback) {
        checkAccessibility(context, PERMISSION_AUTO_RUN, callback);
    }

    public static void checkCallLogAccessibility(final Context context, final CheckSolutionCallback callback) {
        checkAccessibility(context, PERMISSION_CALL_LOG, callback);
    }

    public static void checkFloatWindowAccessibility(Context context, CheckSolutionCallback callback) {
        checkAccessibility(context, PERMISSION_FLOAT_WINDOW, callback);
    }

    /**
     * The CheckSolutionCallback goes to CheckAccessibilityManager, not to the request. Once the
     * manager calls back, a type(1) request is made for the whole array, whatever succ holds.
     */
    private static void checkAccessibility(final Context context, final int[] permission,
                                           final CheckSolutionCallback callback) {
        CheckAccessibilityManager.check(context, callback, new CheckAccessibilityManager.CheckAbCallback() {
            @Override
            public void onCallback(boolean succ) {

                PermissionGuide.build(permission).type(1).request(
                        new RequestCallback() {

                            @Override
                            public void onCallback(int[] permission, int[] result) {

                                // The toast reads 'enabled' only when every result entry is 0, and
                                // it is built on the application context of the passed context.
                                boolean openPermission = checkPermissionState(result);
                                Toast.makeText(context.getApplicationContext(), openPermission ? "已开启" : "未开启", Toast.LENGTH_SHORT).show();
                            }
                        }
                );
            }
        });
    }

    /**
     * True only if every entry is 0, and an empty array gives true. Example: {0, 0, 1} turns false
     * at the third entry.
     */
    private static boolean checkPermissionState(int[] result) {
        boolean ret = true;
        for (int item : result) {
            ret = ret && item == 0;
        }
        return ret;
    }

    /**
     * The caller is notified before any outcome is reported, so callback must not be null. Each
     * permission[i] is reported as succeeded when result[i] is 0, which needs result to be at
     * least as long as permission. The guide methods below follow the same pattern for their own
     * group.
     */
    public static void guideFloatWindow(final CheckSolutionCallback callback) {
        PermissionGuide.build(PERMISSION_FLOAT_WINDOW).monitor(true).skipCheck(true).request(
                new RequestCallback() {

                    @Override
                    public void onCallback(int[] permission, int[] result) {
                        callback.onGuideCallback();

                        for (int i = 0; i < permission.length; i++) {
                            PermissionGuide.reportSolutionOperation(permission[i], result[i] == 0);
                        }
                    }

                });
    }

    public static void guideContact(final CheckSolutionCallback callback) {
        PermissionGuide.build(PERMISSION_CONTACT).monitor(true).skipCheck(true).request(
                new RequestCallback() {

                    @Override
                    public void onCallback(int[] permission, int[] result) {
                        callback.onGuideCallback();

                        for (int i = 0; i < permission.length; i++) {
                            PermissionGuide.reportSolutionOperation(permission[i], result[i] == 0);
                        }
                    }

                });
    }

    public static void guideProcessProtect(final CheckSolutionCallback callback) {
        PermissionGuide.build(PERMISSION_PROCESS_PROTECT).monitor(true).skipCheck(true).request(
                new RequestCallback() {

                    @Override
                    public void onCallback(int[] permission, int[] result) {
                        callback.onGuideCallback();

                        for (int i = 0; i < permission.length; i++) {
                            PermissionGuide.reportSolutionOperation(permission[i], result[i] == 0);
                        }
                    }

                }
        );
    }

    public static void guideSMS(final CheckSolutionCallback callback) {
        PermissionGuide.build(PERMISSION_SMS).monitor(true).skipCheck(true).request(
                new RequestCallback() {

                    @Override
                    public void onCallback(int[] permission, int[] result) {
                        callback.onGuideCallback();

                        for (int i = 0; i < permission.length; i++) {
                            PermissionGuide.reportSolutionOperation(permission[i], result[i] == 0);
                        }
                    }

                }
        );
    }

    public static void guideCallLog(final CheckSolutionCallback callback) {
        PermissionGuide.build(PERMISSION_CALL_LOG).monitor(true).skipCheck(true).request(
                new RequestCallback() {

                    @Override
                    public void onCallback(int[] permission, int[] result) {
                        callback.onGuideCallback();

                        for (int i = 0; i < permission.length; i++) {
                            PermissionGuide.reportSolutionOperation(permission[i], result[i] == 0);
                        }
                    }

                }
        );
    }

    /**
     * Auto-run has a single id, so the report loop runs once, for 4.
     */
    public static void guideAutoRun(final CheckSolutionCallback callback) {
        PermissionGuide.build(PERMISSION_AUTO_RUN).monitor(true).skipCheck(true).request(
                new RequestCallback() {

                    @Override
                    public void onCallback(int[] permission, int[] result) {
                        callback.onGuideCallback();

                        for (int i = 0; i < permission.length; i++) {
                            PermissionGuide.reportSolutionOperation(permission[i], result[i] == 0);
                        }
                    }

                }
        );
    }
}
