/*
 * Manual guide for notifications: opens the app's notification settings screen for a result, falls
 * back to the app details screen, and notifies the callback only if both launches throw.
 */
package com.tencent.belnonor.apps.mpermission.guide.manualguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.wscl.wslib.platform.Logger;

import bratetec.AppContextHolder;

/**
 * 手动引导，通知，跳转到通知设置页
 */
public class NotificationManualGuide extends ManualGuide {
    private static final String TAG = NotificationManualGuide.class.getSimpleName();
    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback callback) {
        Logger.d(TAG, "guide");
        try {
            Intent localIntent = new Intent();
            localIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            // Both the provider extra keys and the plain app_package and app_uid keys are set, so
            // a settings screen that reads either form can find this package. The package name and
            // uid come from AppContextHolder, not from the passed context.
            localIntent.putExtra("android.provider.extra.APP_PACKAGE",
                    AppContextHolder.context.getPackageName());
            localIntent.putExtra("android.provider.extra.CHANNEL_ID",
                    AppContextHolder.context.getApplicationInfo().uid);
            localIntent.putExtra("app_package", AppContextHolder.context.getPackageName());
            localIntent.putExtra("app_uid", AppContextHolder.context.getApplicationInfo().uid);
            ((Activity)context).startActivityForResult(localIntent, requestCode);
        }catch (Exception e){
            e.printStackTrace();
            // The second attempt targets the general application details screen, addressed by a
            // package URI rather than by extras.
            try{
                Intent localIntent = new Intent();
                localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package",
                        AppContextHolder.context.getPackageName(), null));
                ((Activity)context).startActivityForResult(localIntent, requestCode);
            }catch (Exception e2){
                e2.printStackTrace();
                if (callback != null) {
                    callback.onCallback();
                }
            }
        }
    }
}
