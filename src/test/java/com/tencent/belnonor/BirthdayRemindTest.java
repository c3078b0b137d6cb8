package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.birthdayremind.BirthdayConfirmActivity;
import com.tencent.belnonor.apps.birthdayremind.BirthdayDisplayActivity;
import com.tencent.belnonor.apps.birthdayremind.BirthdayScanActivity;

import java.util.Arrays;
import java.util.Calendar;

import account.AccountInfo2;
import app.birthday.reminder.BirthdayReminder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 生日提醒 on the all-tools page: the scan finds the birthdays of the contacts the phone synced,
 * the user adds them, and the reminder list shows them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class BirthdayRemindTest {

    /**
     * Signed in, with the phone's contacts synced (张三 has a birthday, 李四 none), the first visit
     * scans (the server's list of the synced contacts' birthdays, and the reminder sync) and offers
     * 张三's birthday; added, it is on the reminder list with its date.
     */
    @Test
    public void scanFindsTheSyncedBirthdaysAndTheListShowsTheOneAdded() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        host.services = true;
        try {
            ContactTools.add("李四", null, "13800000002");
            addWithBirthday("张三", "13800000001", "1990-05-20");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138064");
            ContactCloudSyncTest.firstSync(host, home);
            for (int i = 0; i < 5 && host.top() != home; i++) {
                host.back(1000);
            }

            ContactTools.openAllTools(host, 2000);
            clickText(host.top().getWindow().getDecorView(), "生日提醒");
            host.run(1000);
            assertEquals(BirthdayScanActivity.class, host.top().getClass());
            ContactTools.waitUntil(host, () -> host.top() instanceof BirthdayConfirmActivity && host.texts().contains("张三"));
            assertEquals(BirthdayConfirmActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("发现1个好友生日", "张三", "5月20日")));
            clickText(host.top().getWindow().getDecorView(), "张三");
            host.click(R.id.activity_birthday_confirm_btn_add, 1000);
            ContactTools.waitUntil(host, () -> host.top() instanceof BirthdayDisplayActivity && host.texts().contains("张三"));
            assertEquals(BirthdayDisplayActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("张三", "5月20日")));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A birthday on 1月1日 is never after today, so it comes next year: once added, the next
     * birthday the list sets the reminder alarm for is 1月1日 of next year (not 12月31日 of this one).
     */
    @Test
    public void birthdayEarlierInTheYearSetsTheAlarmForNextYear() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a7");
        AppHost host = new AppHost();
        host.services = true;
        try {
            addWithBirthday("王五", "13800000003", "1990-01-01");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138065");
            ContactCloudSyncTest.firstSync(host, home);
            for (int i = 0; i < 5 && host.top() != home; i++) {
                host.back(1000);
            }
            ContactTools.openAllTools(host, 2000);
            clickText(host.top().getWindow().getDecorView(), "生日提醒");
            ContactTools.waitUntil(host, () -> host.top() instanceof BirthdayConfirmActivity && host.texts().contains("王五"));
            clickText(host.top().getWindow().getDecorView(), "王五");
            host.click(R.id.activity_birthday_confirm_btn_add, 1000);
            ContactTools.waitUntil(host, () -> host.top() instanceof BirthdayDisplayActivity && host.texts().contains("王五"));

            Calendar alarm = Calendar.getInstance();
            alarm.setTimeInMillis(new BirthdayReminder().nextBirthdayMillis());
            int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
            assertEquals(year + "-1-1", alarm.get(Calendar.YEAR) + "-" + (alarm.get(Calendar.MONTH) + 1) + "-" + alarm.get(Calendar.DAY_OF_MONTH));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** A contact with a number and a birthday, as the phone's contacts app puts one. */
    private static void addWithBirthday(String name, String number, String date) throws Exception {
        ContactTools.add(name, null, number);
        try (Cursor c = ContactTools.resolver().query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID},
                StructuredName.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            assertTrue(c.moveToNext());
            ContentValues birthday = new ContentValues();
            birthday.put(Data.RAW_CONTACT_ID, c.getLong(0));
            birthday.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
            birthday.put(Event.TYPE, Event.TYPE_BIRTHDAY);
            birthday.put(Event.START_DATE, date);
            ContactTools.resolver().insert(Data.CONTENT_URI, birthday);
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
