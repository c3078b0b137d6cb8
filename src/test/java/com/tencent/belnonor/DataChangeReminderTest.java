package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import java.util.List;

import app.ui.util.MiuiJumpUtil;
import prefs.SharedPrefsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The data-change reminder page (opened from its manifest entry; nothing in the app opens it):
 * switched on with a check interval picked, leaving the page schedules the check at that interval;
 * switched off, it cancels it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class DataChangeReminderTest {

    private static final String PAGE = "com.tencent.qqpim.UI.DataNotificationSetActivity";

    @Test
    public void pickedIntervalIsScheduledAndSwitchingOffCancels() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            openPage(host, home);
            ToggleButton toggle = (ToggleButton) host.top().findViewById(R.id.tb_data_change_switch);
            if (!toggle.isChecked()) {
                assertTrue(AppHost.tap(host.top().findViewById(R.id.switcher_layout)));
                host.run(500);
            }
            assertTrue(toggle.isChecked());
            View week = findText(host.top().getWindow().getDecorView(), host.top().getString(R.string.str_auto_det_rate_7_days));
            assertNotNull(host.texts().toString(), week);
            assertTrue(AppHost.tap(week));
            host.run(500);
            host.back(1000);
            assertEquals(7 * 24 * 3600L, SharedPrefsSettings.getInstance().getLong("DATA_CHANGE_CHECK_INTERVAL", 0L));
            ShadowAlarmManager.ScheduledAlarm alarm = checkAlarm(home);
            assertNotNull(alarm);
            assertEquals(7 * 24 * 3600 * 1000L, alarm.interval);

            openPage(host, home);
            AppHost.tap(host.top().findViewById(R.id.tb_data_change_switch));
            host.run(500);
            host.back(1000);
            assertEquals(null, checkAlarm(home));
        } finally {
            host.close();
        }
    }

    private static ShadowAlarmManager.ScheduledAlarm checkAlarm(Context context) {
        List<ShadowAlarmManager.ScheduledAlarm> alarms =
                shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if ("ACTION_SERVICE_START_TYPE_CHECK_DATA".equals(intent.getAction())) {
                return alarm;
            }
        }
        return null;
    }

    private static void openPage(AppHost host, Activity home) {
        Intent intent = new Intent().setClassName(home, PAGE);
        assertNotNull(home.getPackageManager().resolveActivity(intent, 0));
        home.startActivity(intent);
        host.run(1000);
        assertTrue(host.isShowing(PAGE));
    }

    private static Activity openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (!MiuiJumpUtil.getHomeActivityClass().isInstance(host.top())) {
            host.back(1000);
        }
        return host.top();
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
