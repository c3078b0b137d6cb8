package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.birthdayremind.BirthdayDisplayActivity;
import com.tencent.belnonor.apps.birthdayremind.BirthdayScanActivity;

import java.util.ArrayList;
import java.util.Arrays;

import account.AccountInfo2;
import app.birthday.model.BirthdayData;
import app.store.BirthdayDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 生日提醒 on the all-tools page: the scan for friends' birthdays ends on their list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h3000dp-xhdpi")
public class BirthdayRemindTest {

    /**
     * Signed in, the first visit scans (the server's list and the birthday sync service, which the
     * phone runs) and ends on the list of the birthdays the phone holds, with their dates.
     */
    @Test
    public void scanEndsOnTheListOfStoredBirthdays() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        host.services = true;
        try {
            ContactTools.add("张三", null, "13800000001");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138064");
            // A birthday an earlier sync stored.
            BirthdayData birthday = new BirthdayData();
            birthday.localUniqueId = "b1";
            birthday.operation = 1;
            birthday.memoryType = 1;
            birthday.content = "张三";
            birthday.month = 5;
            birthday.day = 20;
            birthday.phones = new ArrayList<>(Arrays.asList("13800000001"));
            new BirthdayDao(RuntimeEnvironment.getApplication()).insert2(birthday);

            ContactTools.openAllTools(host, 2000);
            clickText(host.top().getWindow().getDecorView(), "生日提醒");
            host.run(1000);
            assertEquals(BirthdayScanActivity.class, host.top().getClass());
            ContactTools.waitUntil(host, () -> host.top() instanceof BirthdayDisplayActivity && host.texts().contains("张三"));
            assertEquals(BirthdayDisplayActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("张三", "5月20日")));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no entry " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
