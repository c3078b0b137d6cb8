/*
 * Wraps a SelnoNoManager that the constructor builds once from the activity and status listener.
 * uninstall hands each SoftItem to that manager's downloadItem call, and cancel unregisters the
 * manager's listener.
 */
package com.tencent.belnonor.apps.uninstall;

import android.app.Activity;

import com.tencent.belnonor.apps.obterel.object.SoftItem;
import obterel.SelnoNoManager;

/**
 * 控制触发卸载流程
 *
 */
public class SoftUninstallController {
    private Activity activity;
    private SelnoNoManager uninstaller;

    public SoftUninstallController(Activity pActivity, SelnoNoManager.DownloadStatusListener listener) {
        activity = pActivity;
        uninstaller = new SelnoNoManager(activity, listener);
    }

    public void uninstall(SoftItem softItem) {
        uninstaller.downloadItem(softItem);
    }

    public void cancel() {
        if (uninstaller != null) {
            uninstaller.unregisterListener();
        }
    }
}
