/*
 * Opens the accessibility install dialog activity from the shared app context, then builds a
 * settings guide helper and calls its isSupported check without using the result.
 */
package com.tencent.belnonor.apps.accessibilityclick.ui;

import android.content.Intent;

import app.AppContext;
import com.tencent.belnonor.apps.accessibilityclick.logic.SettingsGuideHelper;

/**
 * Launcher to launch accessibility install dialog.
 */
public class AccessibilityInstallLauncher {

    /**
     * 弹出无障碍安装弹框
     */
    public static void launchInstallDialog() {
        Intent intent = new Intent(AppContext.context, AccessibilityInstallDialogActivity.class);
        // NEW_TASK lets the start work from a context that is not an Activity; CLEAR_TOP clears
        // activities above an existing dialog instance in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        AppContext.context.startActivity(intent);
        new SettingsGuideHelper().isSupported();
    }
}
