/*
 * Removes this app's AdminReceiver as an active device administrator when DeviceAdminUtil reports
 * it as active, which lets the app be uninstalled normally again.
 */
package com.tencent.belnonor.apps.startreceiver.tasks;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;

import app.AppContext;

import com.tencent.belnonor.receiver.AdminReceiver;
import com.tencent.belnonor.sdk.utils.DeviceAdminUtil;

/**
 * 取消卸载保护
 */
public class CloseUninstallProtectionTask extends BgTaskBase {
    public CloseUninstallProtectionTask(int taskType, Object taskData) {
        super(taskType, taskData);
    }

    @Override
    public void run() {
        // 卸载保护
        if (DeviceAdminUtil.isAdminActive2(AppContext.context)) {
            ComponentName name = new ComponentName(AppContext.context,
                    AdminReceiver.class);
            // "device_policy" is the value of Context.DEVICE_POLICY_SERVICE, so the cast to
            // DevicePolicyManager holds.
            DevicePolicyManager p = (DevicePolicyManager) (AppContext.context.getSystemService("device_policy"));
            p.removeActiveAdmin(name);
        }
    }

    @Override
    public boolean canDiscardIfHaveTaskWaitingForRun() {
        // Returns false, unlike the other tasks here, so this task never reports itself as
        // discardable.
        return false;
    }
}
