package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.birthdayremind.BirthdayDisplayActivity;
import com.tencent.belnonor.apps.previewcontacts.widgets.ContactsPreviewSideBar;
import com.tencent.qqpim.apps.birthdayremind.BirthdayAddActivity;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import account.AccountInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A contact list with the letter side bar beside it shows the phone's contacts: 生日提醒 › 添加
 * lists them to pick from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class ContactLetterBarTest {

    private static final List<String> NAMES = Arrays.asList("张三", "李四");

    @Test
    public void birthdayAddListsThePhonesContacts() throws Exception {
        AppHost host = new AppHost();
        try {
            ContactCloudSyncTest.logIn(host, openHomeWithContacts(host), "13800138066");
            ContactTools.openAllTools(host, 2000);
            View tools = host.top().getWindow().getDecorView();
            // The first visit scans (waiting for the server); the user leaves it and comes back.
            clickText(tools, "生日提醒");
            host.run(2000);
            host.back(1000);
            clickText(tools, "生日提醒");
            host.run(2000);
            assertEquals(BirthdayDisplayActivity.class, host.top().getClass());
            host.click(R.id.right_edge_image_relative, 2000);
            assertEquals(BirthdayAddActivity.class, host.top().getClass());
            waitForNames(host);
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** Scrolled down a long list, the finger on the bar's ★ brings the list back to its top. */
    @Test
    public void starOnTheBarGoesBackToTheTop() throws Exception {
        AppHost host = new AppHost();
        try {
            // The bar's letters are shared by every page; start from the ones a new process has.
            ContactsPreviewSideBar.LETTERS = "★ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
            for (int i = 10; i < 70; i++) {
                ContactListTest.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "王" + i, "139000000" + i);
            }
            ContactCloudSyncTest.logIn(host, openHomeWithContacts(host), "13800138067");
            ContactTools.openAllTools(host, 2000);
            View tools = host.top().getWindow().getDecorView();
            clickText(tools, "生日提醒");
            host.run(2000);
            host.back(1000);
            clickText(tools, "生日提醒");
            host.run(2000);
            host.click(R.id.right_edge_image_relative, 2000);
            RecyclerView list = host.top().findViewById(R.id.activity_birthday_add_recyclerview);
            ContactTools.waitUntil(host, () -> list.getAdapter().getItemCount() >= 62);
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            host.run(500);
            LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
            assertTrue(rows.findFirstVisibleItemPosition() > 0);
            View bar = host.top().findViewById(R.id.activity_birthday_add_sidebar);
            int[] at = new int[2];
            bar.getLocationInWindow(at);
            float x = at[0] + bar.getWidth() / 2f;
            float y = at[1] + bar.getHeight() / 56f;
            long now = SystemClock.uptimeMillis();
            bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            host.run(500);
            assertEquals(0, rows.findFirstVisibleItemPosition());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** After a search, a letter on the bar brings the list to that letter's first row in the results. */
    @Test
    public void letterOnTheBarFindsItsRowInTheSearchResults() throws Exception {
        AppHost host = new AppHost();
        try {
            ContactsPreviewSideBar.LETTERS = "★ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
            for (int i = 10; i < 40; i++) {
                ContactListTest.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "Li " + i, "137000000" + i);
            }
            for (int i = 10; i < 40; i++) {
                ContactListTest.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "Wang " + i, "139000000" + i);
            }
            ContactCloudSyncTest.logIn(host, openHomeWithContacts(host), "13800138068");
            ContactTools.openAllTools(host, 2000);
            View tools = host.top().getWindow().getDecorView();
            clickText(tools, "生日提醒");
            host.run(2000);
            host.back(1000);
            clickText(tools, "生日提醒");
            host.run(2000);
            host.click(R.id.right_edge_image_relative, 2000);
            RecyclerView list = host.top().findViewById(R.id.activity_birthday_add_recyclerview);
            ContactTools.waitUntil(host, () -> list.getAdapter().getItemCount() >= 62);
            // The user searches for Wang: only the 30 Wang rows stay, and scrolls down them.
            ((TextView) host.top().findViewById(R.id.activity_birthday_add_et_search)).setText("Wang");
            host.run(500);
            assertEquals(30, list.getAdapter().getItemCount());
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            host.run(500);
            LinearLayoutManager rows = (LinearLayoutManager) list.getLayoutManager();
            assertTrue(rows.findFirstVisibleItemPosition() > 0);
            // The finger on the bar's W brings the first Wang row, the top one, back.
            View bar = host.top().findViewById(R.id.activity_birthday_add_sidebar);
            int[] at = new int[2];
            bar.getLocationInWindow(at);
            float x = at[0] + bar.getWidth() / 2f;
            float y = at[1] + bar.getHeight() * (2 * 23 + 1) / 56f;
            long now = SystemClock.uptimeMillis();
            bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
            bar.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
            host.run(500);
            assertEquals(0, rows.findFirstVisibleItemPosition());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static Activity openHomeWithContacts(AppHost host) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < NAMES.size(); i++) {
            ContactListTest.addContact(resolver, NAMES.get(i), "1380000000" + (i + 1));
        }
        return ContactCloudSyncTest.openHome(host);
    }

    /** The contacts are read on a background thread; then the list shows a row for each. */
    private static void waitForNames(AppHost host) throws InterruptedException {
        for (int i = 0; i < 100 && !host.texts().containsAll(NAMES); i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertTrue(host.texts().toString(), host.texts().containsAll(NAMES));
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
