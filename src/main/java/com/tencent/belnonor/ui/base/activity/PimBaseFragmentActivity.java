/*
 * Base class for fragment activities. It sends a daily startup report with scene 3 after
 * super.onCreate and offers status-bar color and background helpers. On each resume it reapplies
 * the recents task description and starts listening for the close-system-dialogs broadcast; it
 * stops listening on pause. The next resume after that broadcast reports the time away. finish
 * also tries to jump back to a business registered for this class, and logs each step.
 */
package com.tencent.belnonor.ui.base.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.tencent.belnonor.R;
import com.tencent.qqpim.apps.startreceiver.access.BgCmdAccessor;
import com.tencent.belnonor.common.galrodor.business.generalnotification.GeneralNotification;
import com.tencent.belnonor.jumpcontroller.JumpFuncModel;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.List;

import common.display.StatusBarUtil2;
import app.report2.SoftUseUploadController;

public abstract class PimBaseFragmentActivity extends FragmentActivity {
    private boolean isHomePressed = false;
    /**
     * Set when the broadcast arrives, so the time away is measured from the broadcast rather than
     * from the pause.
     */
    private long lastPauseTime;
    private final static Long HOME_TIMEOUT_MS = 500L;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The scene is fixed at 3, and there is no hook for subclasses to change it.
        BgCmdAccessor.onDailyStartup(28311552, 3);
    }

    public void setStatusBarColor(@ColorRes int colorRes) {
        // Resolves the color resource to an ARGB value before passing it to the status bar helper.
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(colorRes));
    }

    public void setStatusDrawable(@DrawableRes int drawableRes) {
        StatusBarUtil2.setStatusBarBackground(this, drawableRes);
    }

    @Override
    public void finish() {
        super.finish();
        FileLog.logInfo("PimBaseFragmentActivity", "PimBaseFragmentActivity finish()");
        // Called after super.finish, so any business screen opens while this one is closing.
        jumpToBackUriIfNeeded();
    }

    private void jumpToBackUriIfNeeded() {
        final String classFullName = this.getClass().getCanonicalName();
        FileLog.logInfo("PimBaseFragmentActivity", "classFullName = " + classFullName);
        // The first business name for which backToBusiness returns true ends the search. Null or
        // empty names are skipped.
        final List<String> businessNames = JumpFuncModel.getBusinessNames(classFullName);
        if (businessNames == null || businessNames.isEmpty()) {
            return;
        }

        for (final String businessName : businessNames) {
            if (TextUtils.isEmpty(businessName)) {
                continue;
            }

            boolean jumpToBackUriSucceed = GeneralNotification.backToBusiness(businessName);
            if (jumpToBackUriSucceed) {
                FileLog.logInfo("PimBaseFragmentActivity", "jumpToBackUriIfNeed true");
                break;
            }

        }
    }

    @Override
    protected void onResume() {
        FileLog.logInfo("HOME", "onResume");
        // A broadcast at 2000 ms followed by a resume at 9000 ms reports "7000".
        if (isHomePressed) {
            FileLog.logInfo("HOME", "PERIOD BETWEEN HOME OUT AND BACK : " + Long.toString(System.currentTimeMillis() - lastPauseTime));
            SoftUseUploadController.reportStringParams(35022, false,
                    new String[]{Long.toString(System.currentTimeMillis() - lastPauseTime)});
        }

        super.onResume();
        // Applied on every resume, so the recents title, icon and color are refreshed each time
        // the activity comes forward.
        applyTaskDescription();
        registerHomeReceiver(this);
    }

    protected void applyTaskDescription() {
        // TaskDescription and setTaskDescription exist only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Resources resources = getResources();
            String title = resources.getString(getApplicationInfo().labelRes);
            Bitmap icon = BitmapFactory.decodeResource(resources, R.drawable.icon);
            int color = resources.getColor(R.color.colorPrimary);

            ActivityManager.TaskDescription td = new ActivityManager.TaskDescription(title, icon, color);
            setTaskDescription(td);
        }
    }

    @Override
    protected void onPause() {
        FileLog.logInfo("HOME", "onPause");
        // A pause within 500 ms of the broadcast keeps the flag set, so the next onResume reports.
        // Any later pause clears it.
        if (System.currentTimeMillis() - lastPauseTime > HOME_TIMEOUT_MS) {
            isHomePressed = false;
        }
        super.onPause();
        unregisterHomeReceiver(this);
    }

    // home键退下
    private class HomeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            FileLog.logInfo("HOME", "HOME DETECT");
            // The receiver writes these fields on the main thread through the enclosing activity.
            isHomePressed = true;
            lastPauseTime = System.currentTimeMillis();
        }

    }

    // home键
    private HomeReceiver homeReceiver = new HomeReceiver();

    // 注册Home键监听广播
    private void registerHomeReceiver(final Context context) {
        if (homeReceiver == null) {
            homeReceiver = new HomeReceiver();
        }
        try {
            final IntentFilter localIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            // The receiver is registered only while resumed. Failures are printed and do not stop
            // onResume.
            context.registerReceiver(homeReceiver, localIntentFilter);
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    // 注销Home键监听广播
    private void unregisterHomeReceiver(final Context context) {
        try {
            if (homeReceiver != null) {
                // Unregistering an unregistered receiver throws, which is caught and printed.
                context.unregisterReceiver(homeReceiver);
            }
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }
}
