package com.tencent.belnonor.apps.accessibilityclick.logic;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.Html;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import app.AppContext;
import app.permission.accessibility.BaseAccessibilityHandler;
import app.permission.accessibility.InstallPermissionHandler;
import app.permission.accessibility.PermissionSettingsWatcher;
import app.permission.accessibility.UnknownSourceHandler;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.permissionguidance.logic.PermissionAccessibility;

/**
 * Chooses, by manufacturer and SDK level, the settings screen to open and the handler that
 * processes its events. A null type means unsupported.
 */
@TargetApi(11)
public class SettingsGuideHelper {
    private BaseAccessibilityHandler strategy;
    private GuideType type = null;

    public SettingsGuideHelper() {
        // If MANUFACTURER cannot be read, "" is kept, which matches no branch.
        String manufacturer = "";
        try {
            manufacturer = Build.MANUFACTURER;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // On SDK 23 or later, each settings activity is probed with resolveActivity: the security
        // screen first, then security-and-privacy. If neither resolves, the choice falls to SDK
        // 26.
        if ((manufacturer.toLowerCase().equals("huawei") || manufacturer.toLowerCase().equals("hornor"))
                && Build.VERSION.SDK_INT >= 23) {
            if (Build.VERSION.SDK_INT >= 23) {
                Intent intent = new Intent();
                intent.setClassName("com.android.settings","com.android.settings.Settings$SecuritySettingsActivity");
                if (AppContext.context.getPackageManager().resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY)!=null){
                    strategy = new InstallPermissionHandler();
                    type = GuideType.HUAWEI_EIGHT_DOWN;
                }else {
                    intent.setClassName("com.android.settings", "com.android.settings.Settings$SecurityAndPrivacySettingsActivity");
                    if (AppContext.context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        type = GuideType.HUAWEI_EIGHT_ABOVE;
                        strategy = new UnknownSourceHandler();
                    } else if (Build.VERSION.SDK_INT >= 26) {
                        type = GuideType.HUAWEI_EIGHT_ABOVE;
                        strategy = new UnknownSourceHandler();
                    } else {
                        type = GuideType.HUAWEI_EIGHT_DOWN;
                        strategy = new InstallPermissionHandler();
                    }
                }
            } else {
                type = GuideType.HUAWEI_EIGHT_DOWN;
                strategy = new InstallPermissionHandler();
            }
        } else if (manufacturer.toLowerCase().equals("oppo")) {
            // Supported for this manufacturer only on SDK 26 or later. Older releases leave type
            // null.
            if (Build.VERSION.SDK_INT >= 26) {
                type = GuideType.OPPO;
                strategy = new PermissionSettingsWatcher();
            }
        }
    }

    public boolean isSupported() {
        return !(type==null);
    }

    /**
     * Launched from the application context, so FLAG_ACTIVITY_NEW_TASK is required. Failures are
     * only logged, and nothing happens when unsupported.
     */
    public void openSettings() {
        try {
            if (type != null) {
                Intent intent;
                switch (type){
                    case HUAWEI_EIGHT_DOWN:
                        intent=new Intent();
                        intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings$SecuritySettingsActivity"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.context.startActivity(intent);
                        break;
                    case HUAWEI_EIGHT_ABOVE:
                        intent=new Intent();
                        intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings$SecurityAndPrivacySettingsActivity"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.context.startActivity(intent);
                        break;
                    case OPPO:
                        intent=new Intent();
                        intent.setComponent(new ComponentName("com.android.settings","com.oppo.settings.SettingsActivity"));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppContext.context.startActivity(intent);
                        break;
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Does nothing when no handler was chosen.
     */
    public void notifyStrategy() {
        if (strategy != null) {
            strategy.reset();
        }
    }

    @SuppressLint("NewApi")
    public void handleEvent(PermissionAccessibility service, AccessibilityEvent event, AccessibilityNodeInfo node) {
        if (strategy != null) {
            strategy.handleEvent(service, event, node);
        }
    }

    /**
     * The title is parsed as HTML. It is empty when unsupported.
     */
    public CharSequence getGuideTitle() {
        if (type != null) {
            switch (type) {
                case HUAWEI_EIGHT_DOWN:
                    return Html.fromHtml(AppContext.context.getString(R.string.huaweisevenwording));
                case HUAWEI_EIGHT_ABOVE:
                    return Html.fromHtml(AppContext.context.getString(R.string.huaweieightwording));
                case OPPO:
                    return Html.fromHtml(AppContext.context.getString(R.string.oppoeightwording));
            }
        }
        return "";
    }

    public String getGuideDescription() {
        if (type != null) {
            switch (type) {
                case HUAWEI_EIGHT_DOWN:
                    return AppContext.context.getResources().getString(R.string.huaweisevenwordingdes);
                case HUAWEI_EIGHT_ABOVE:
                    return AppContext.context.getResources().getString(R.string.huaweieightwordingdes);
                case OPPO:
                    return AppContext.context.getResources().getString(R.string.oppoeightwordingdes);
            }
        }
        return "";
    }

    public enum GuideType {
        HUAWEI_EIGHT_DOWN, HUAWEI_EIGHT_ABOVE, OPPO;
    }

}
