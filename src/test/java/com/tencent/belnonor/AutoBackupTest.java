package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.autobackup.AutoBackupGuidanceActivity;
import com.tencent.belnonor.apps.autobackup.AutoBackupManager;

import account.AccountInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Timed backup, from the settings page, signed in: the user picks how often and turns it on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class AutoBackupTest {

    @Test
    public void dailyBackupIsChosenByItsRowAndTurnedOn() throws Exception {
        ContactCloudSyncTest.phone("4a7b0c9d1e2f3a4b");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800000049");
            clickText(host, "数据管理");
            host.click(R.id.more_data_v2_setting, 2000);
            clickText(host, "自动备份");
            assertEquals(AutoBackupGuidanceActivity.class, host.top().getClass());
            clickText(host, host.top().getString(R.string.auto_backup_1day));
            assertEquals(1, AutoBackupManager.getBackupInterval());
            clickText(host, "备份");
            assertTrue(AutoBackupManager.isInBackupPeriod());
            assertEquals(1, AutoBackupManager.getBackupInterval());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * With timed backup off, the page highlights the weekly row whatever interval is stored (here
     * 14, as a pushed config leaves it): turned on without picking a row, it backs up weekly.
     */
    @Test
    public void turnedOnWithoutPickingARowItBacksUpAtTheWeeklyRowShown() throws Exception {
        ContactCloudSyncTest.phone("4a7b0c9d1e2f3a4c");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800000050");
            AutoBackupManager.setBackupInterval(14);
            clickText(host, "数据管理");
            host.click(R.id.more_data_v2_setting, 2000);
            clickText(host, "自动备份");
            assertEquals(AutoBackupGuidanceActivity.class, host.top().getClass());
            clickText(host, "备份");
            assertTrue(AutoBackupManager.isInBackupPeriod());
            assertEquals(7, AutoBackupManager.getBackupInterval());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** Taps the visible text as a user does: the tap reaches the view around it that listens. */
    private static void clickText(AppHost host, String text) {
        View view = find(host.top().getWindow().getDecorView(), text);
        assertNotNull(text + " not in " + host.texts(), view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
        host.run(2000);
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
