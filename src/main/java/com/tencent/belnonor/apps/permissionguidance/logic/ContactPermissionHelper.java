package com.tencent.belnonor.apps.permissionguidance.logic;

import android.content.Context;
import android.os.Parcelable;

import com.tencent.belnonor.apps.contactaccountfilter.ContactAccountFilterAndGetTimeReminder;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.sdk.utils.ContactPermissionCheckUtil;
import com.tencent.wscl.wslib.platform.ProcessUtils;

import executor.BackgroundExecutor;
import contact.monitor.ContactMonitorHelper;
import prefs.SharedPrefsSettings;

/**
 * 通信录权限检查
 */
public class ContactPermissionHelper {

    // 是否已经检查通信录权限
    public static boolean isContactPermissionChecked() {
        return SharedPrefsSettings.getInstance().getBoolean("I_S_C_P_T", false);
    }

    /**
     * 检查并设置通信录权限检查标志位，只执行一次
     */
    public static void checkContactPermissionOnce(final Context context) {
        // The flag is written before any work, so the rest runs at most once per stored setting
        // even if a later step fails.
        if (!isContactPermissionChecked()) {
            SharedPrefsSettings.getInstance().putBoolean("I_S_C_P_T", true);
        } else {
            return;
        }

        // 开启通信录监听服务
        ContactMonitorHelper.startContactMonitorService();

        // 仅在主进程发送后台命令
        if (ProcessUtils.isMainProcess(context)) {
            // Only the main process sends this; the other steps run in whichever process calls
            // this method.
            BgCmdAccessor.sendCommandWithParam(4124, (Parcelable) null);
        }
        ContactPermissionCheckUtil.checkContactAggregationNeededAsync();

        // The filter lookup is synchronous, so it runs on the background executor; the flag is
        // only ever set to true here.
        BackgroundExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                boolean hasFilterAccount = ContactAccountFilterAndGetTimeReminder.getContactAccountFilterSync(context);
                if (hasFilterAccount) {
                    SharedPrefsSettings.getInstance().putBoolean("h_g_f_a_f_s", true);
                }
            }
        });
    }

}
