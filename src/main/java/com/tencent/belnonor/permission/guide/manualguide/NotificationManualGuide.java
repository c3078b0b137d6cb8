/*
 * Opens this app's notification settings and falls back to the application details screen if that
 * start throws. Package and uid are set under both the Settings extras and plain string keys. The
 * callback runs only when both starts fail.
 */
package com.tencent.belnonor.permission.guide.manualguide;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;

/**
 * 跳转到通知管理页面.
 */
public class NotificationManualGuide extends ManualGuide {

    private static final String TAG = NotificationManualGuide.class.getSimpleName();

    @Override
    public void guide(Context context, int requestCode, IManualGuideCallback manualGuideCallback) {
        FileLog.logInfo(TAG,"guide");

            try {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                // Package name and uid come from the application-wide context, not from the passed
                // one.
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, AppContext.context.getPackageName());
                intent.putExtra(Settings.EXTRA_CHANNEL_ID, AppContext.context.getApplicationInfo().uid);
                intent.putExtra("app_package", AppContext.context.getPackageName());
                intent.putExtra("app_uid", AppContext.context.getApplicationInfo().uid);
                ((Activity) context).startActivityForResult(intent, requestCode);
            } catch (Exception e) {
                // Any exception here leads to the second attempt. Because the fallback also casts
                // the context to Activity, a non-Activity context fails both attempts and ends at
                // the callback.
                e.printStackTrace();
                // 通知设置页不可用时退回应用详情页
                try {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", AppContext.context.getPackageName(), null);
                    intent.setData(uri);
                    ((Activity) context).startActivityForResult(intent, requestCode);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    if (manualGuideCallback != null) {
                        manualGuideCallback.onCallback();
                    }
                }
            }
        }
    }
