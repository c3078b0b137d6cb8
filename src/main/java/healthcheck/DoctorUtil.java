/*
 * Static helpers for the health check. Most of them keep flags and counters in
 * SharedPrefsSettings: repeat-contact and multi-phone results, the data-protect result, the scan
 * count, and the first-run time. checkMultiPhoneNumber runs the multi-phone contact query on
 * BackgroundExecutor and stores its outcome as the multi-phone-enabled flag. The two due checks
 * combine a stored boolean with a 30-minute timestamp. Other helpers check notification-listener
 * access, open its settings, and pick a manufacturer-specific auto-start permission check that
 * falls back to the notification check.
 */
package healthcheck;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.tencent.qqpim.R;
import com.tencent.belnonor.permission.PermissionCheckLimit;
import com.tencent.belnonor.permission.permissionchecker.checker.access.PermissionChecker;
import com.tencent.belnonor.permission.utils.GioneePermissionController;
import com.tencent.belnonor.permission.utils.HWPermissionController;
import com.tencent.belnonor.permission.utils.OppoPermissionController;
import com.tencent.belnonor.permission.utils.VivoPermissionGuideController;
import com.tencent.belnonor.permission.utils.XiaoMiPermissionController;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;
import com.tencent.belnonor.apps.accessibilityclick.ui.GuidanceToast;
import prefs.SharedPrefsSettings;
import app.AppContext;
import executor.BackgroundExecutor;
import network.NetworkChecker;
import app.contact.merge.MergeCountLoader;
import callback2.OnMergeContactLoadListener;
import contact.merge.ContactMergeManager;
import contact.merge.ContactGroup;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;

public final class DoctorUtil {

    public static void startDoctorScan(OnMergeContactLoadListener listener) {
        // The listener is set before the check starts, so a result produced right away is not
        // missed.
        MergeCountLoader.setListener(listener);
        MergeCountLoader.startMergeContactCheck();
    }

    public static void setHasRepeatContact(boolean hasRepeatContact) {
        // Read by isRepeatContactCheckDue; a false value makes that check never due.
        SharedPrefsSettings.getInstance().putBoolean("D_D_H_R_C_F", hasRepeatContact);
    }

    public static boolean isRepeatContactCheckDue() {
        if (!SharedPrefsSettings.getInstance().getBoolean("D_D_H_R_C_F", false)) {
            return false;
        }
        // Due only when the stored timestamp plus 1,800,000 ms is strictly before now. The
        // timestamp is not written here, so while it is still 0 the check is due as soon as the
        // flag is set.
        if(SharedPrefsSettings.getInstance().getLong("D_L_T_M_C_S", 0L) + 30 * 60 * 1000 < System.currentTimeMillis()){
            return true;
        }
        return false;
    }

    public static void setHasMultiPhoneContact(boolean hasMultiPhoneContact) {
        FileLog.logInfo("DoctorUtil", "setHasMultiPhoneContact() hasRepeatContact = " + String.valueOf(hasMultiPhoneContact));
        SharedPrefsSettings.getInstance().putBoolean("D_D_H_M_P_C_F", hasMultiPhoneContact);
    }

    public static boolean isMultiPhoneContactCheckDue() {
        // Same rule as isRepeatContactCheckDue, with its own flag and timestamp keys.
        if (!SharedPrefsSettings.getInstance().getBoolean("D_D_H_M_P_C_F", false)) {
            return false;
        }
        if(SharedPrefsSettings.getInstance().getLong("D_L_T_D_M_P_C_S", 0L) + 30 * 60 * 1000 < System.currentTimeMillis()){
            return true;
        }
        return false;
    }


    /**
     * synchronized locks on the DoctorUtil class, which serialises the synchronized accessors with
     * each other but not with the unsynchronized setters above.
     */
    public synchronized static void setDataProtectResult(boolean hasLongUnusedApp) {
        SharedPrefsSettings.getInstance().putBoolean("DOCTOR_DETECT_DATA_PROTECT_RESULT", hasLongUnusedApp);
    }

    public synchronized static void setScanCount(int newCount) {
        SharedPrefsSettings.getInstance().putInt("S_N", newCount);
    }

    public synchronized static int getScanCount() {
        // Returns 0 until setScanCount has stored a value.
        return SharedPrefsSettings.getInstance().getInt("S_N", 0);
    }


    public static void checkMultiPhoneNumber() {
        // 不检查权限 并且 有通讯录读取权限，满足这两个条件才会检查
        if (PermissionCheckLimit.shouldNotCheckAndRunLimit()
                || !PermissionChecker.checkPermission(Manifest.permission.READ_CONTACTS)) {
            // If checking is limited or READ_CONTACTS is missing, the check is marked disabled and
            // nothing is scheduled.
            setMultiPhoneCheckEnabled(false);
            return;
        }
        // Returns at once; the query and its callback run on the background executor.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (!NetworkChecker.isNetworkAvailable(AppContext.context)) {
                    // Without a network the flag keeps its last value, which is true on the
                    // default.
                    return;
                }
                ContactMergeManager.ResultCallback mergeResultCallback = new ContactMergeManager.ResultCallback() {
                    @Override
                    public void onResult(int resultCode, ArrayList<ContactGroup> multiPhoneGroups, boolean cloudVerifyResultOnly) {
                        // Only codes 0 and 3 can enable the check, and only with at least one
                        // group; every other code disables it.
                        switch (resultCode) {
                            case 0:
                            case 3:
                                if (multiPhoneGroups != null
                                        && multiPhoneGroups.size() > 0) {
                                    FileLog.logInfo("DoctorUtil", "checkMultiPhoneNumberForDoctor() Result_Success true");
                                    setMultiPhoneCheckEnabled(true);
                                } else {
                                    FileLog.logInfo("DoctorUtil", "checkMultiPhoneNumberForDoctor() Result_Success false");
                                    setMultiPhoneCheckEnabled(false);
                                }
                                break;
                            case 1:
                                FileLog.logInfo("DoctorUtil", "checkMultiPhoneNumberForDoctor() Result_LoginKey_Expire");
                                setMultiPhoneCheckEnabled(false);
                                break;
                            case 2:
                                FileLog.logInfo("DoctorUtil", "checkMultiPhoneNumberForDoctor() Result_Fail");
                                setMultiPhoneCheckEnabled(false);
                                break;
                            default:
                                FileLog.logInfo("DoctorUtil", "checkMultiPhoneNumberForDoctor() default");
                                setMultiPhoneCheckEnabled(false);
                                break;
                        }
                    }
                };
                ContactMergeManager mergeManager = new ContactMergeManager();
                mergeManager.setCallback(mergeResultCallback);
                // The callback above must be set before this load starts, because it is the only
                // place the result is stored.
                mergeManager.loadMultiPhoneContacts(AppContext.context, true);
            }
        });
    }



    public static int queryMultiPhoneState() {
        ContactMergeManager manager = new ContactMergeManager();
        // Runs synchronously on the caller's thread, unlike checkMultiPhoneNumber.
        return manager.countMultiPhoneContacts(AppContext.context);
    }

    public synchronized static boolean isMultiPhoneCheckEnabled() {
        // Defaults to true, so the check counts as enabled until a run or the permission gate
        // disables it.
        return SharedPrefsSettings.getInstance().getBoolean("D_U_C_M_P_C", true);
    }

    private synchronized static void setMultiPhoneCheckEnabled(boolean enabled) {
        SharedPrefsSettings.getInstance().putBoolean("D_U_C_M_P_C", enabled);
    }

    public static boolean canSkipNotificationAccess() {
        // Below API 22 the notification-listener requirement is treated as met.
        if (PlatformInfo.getSdkVersion() < 22) {
            return true;
        }
        return isNotificationListenerEnabled();
    }

    private static Boolean isNotificationListenerEnabled() {
        try {
            return NotificationManagerCompat.getEnabledListenerPackages(AppContext.context).contains(AppContext.context.getPackageName());
        } catch (Exception e) {
            // Any exception counts as enabled; the boxed result is unboxed by
            // canSkipNotificationAccess.
            return true;
        }
    }

    public static void openNotificationListenerSettings(Activity activity, int requestCode) {
        if (PlatformInfo.getSdkVersion() >= 22) {
            try {
                Intent is = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                // The guide toast is shown only after the settings screen starts; if the start
                // throws, the cancel toast is shown instead.
                activity.startActivityForResult(is, requestCode);
                GuidanceToast guidanceToast = new GuidanceToast(AppContext.context, AppContext.context.getString(R.string.data_protect_open_notification_listener_tips));
                guidanceToast.setGravity(Gravity.BOTTOM, 0, 200);
                guidanceToast.show();
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToastByResId(R.string.soft_lock_open_usage_cancel, Toast.LENGTH_SHORT);
            }
        } else {
            // Below API 22 no settings screen is opened and only the cancel toast is shown.
            ToastUtil.showToastByResId(R.string.soft_lock_open_usage_cancel, Toast.LENGTH_SHORT);
        }
    }

    public static int getFirstRunDays() {
        // Both times are in seconds, and the day length is 86400.
        long daySecond = 24L * 3600L;
        long currentTime = System.currentTimeMillis() / 1000L;
        long firstRunTime = SharedPrefsSettings.getInstance().getLong("F_R_T_I_S", 0L);
        int deltaDay = 1;
        if (0 == firstRunTime) {
            FileLog.logInfo("DoctorUtil", "First Run Time Missing");
            SharedPrefsSettings.getInstance().putLong("F_R_T_I_S", currentTime);
        } else {
            // Example: a stored time 216000 s ago gives 216000 / 86400 = 2, so 3 is returned; the
            // day of first run, including the call that stores it, is day 1.
            deltaDay += (int) ((currentTime - firstRunTime) / daySecond);
        }
        return deltaDay;
    }
    public static boolean hasAutoStartupPermission(){
        String manufacturer = "";
        try {
            // If reading the manufacturer throws, the empty string matches no branch, so the
            // notification check decides.
            manufacturer = Build.MANUFACTURER;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Five manufacturer strings are matched case-insensitively. Most branches require a
        // minimum SDK, and the second has none. A matching manufacturer below its SDK minimum
        // falls through to the return at the end.
        if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("xiaomi")){
            if (Build.VERSION.SDK_INT >= 19) {
                return XiaoMiPermissionController.hasAutoStartupPermission();
            }
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("vivo")) {
            return VivoPermissionGuideController.hasAutoStartupPermission();
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("huawei")) {
            if (Build.VERSION.SDK_INT >= 21) {
                return HWPermissionController.hasAutoStartupPermission();
            }
        } else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("oppo")) {
            if (Build.VERSION.SDK_INT >= 21) {
                return OppoPermissionController.hasAutoStartupPermission();
            }
        }else if (!TextUtils.isEmpty(manufacturer) && manufacturer.equalsIgnoreCase("gionee")) {
            if (Build.VERSION.SDK_INT >= 21) {
                 return GioneePermissionController.hasAutoStartupPermission();
            }
        }
        // Used for unmatched manufacturers and for matched ones whose SDK gate failed.
        return DoctorUtil.canSkipNotificationAccess();
    }
}
