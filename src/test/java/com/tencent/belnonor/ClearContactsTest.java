package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.ContactsContract.RawContacts;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.ClearContactsActivity;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * 通讯录 > 删除全部联系人: the user confirms, the phone's contacts are deleted and the result is
 * shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class ClearContactsTest {

    @Test
    public void confirmedDeletionReportsSuccessAndCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        AppHost host = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            ContactListTest.addContact(resolver, "张三", "13800000001");
            ContactListTest.addContact(resolver, "李四", "13800000002");
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            if (!MiuiJumpUtil.getHomeActivityClass().isInstance(host.top())) {
                host.back(1000);
            }
            Activity home = host.top();
            click(home.getWindow().getDecorView(), "数据管理");
            host.run(1000);
            click(home.getWindow().getDecorView(), "通讯录");
            host.run(2000);
            host.click(R.id.btn_del_all_contacts, 1000);
            assertEquals(ClearContactsActivity.class, host.top().getClass());
            host.click(R.id.btn_del_all_contacts, 1000);
            click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认删除");
            host.run(3000);
            Dialog result = ShadowDialog.getLatestDialog();
            // The contacts are deleted on a background thread, which then shows the result.
            for (int i = 0; i < 100 && !(result.isShowing() && find(result.getWindow().getDecorView(), "删除成功") != null); i++) {
                Thread.sleep(100);
                host.run(250);
                result = ShadowDialog.getLatestDialog();
            }
            assertTrue(result.isShowing());
            assertTrue(find(result.getWindow().getDecorView(), "删除成功") != null);
            try (Cursor left = resolver.query(RawContacts.CONTENT_URI, null, RawContacts.DELETED + " = 0", null, null)) {
                assertEquals(0, left.getCount());
            }
            AppHost.tap(result.findViewById(R.id.singleButton));
            host.run(1000);
            assertFalse(host.isShowing(ClearContactsActivity.class.getName()));
        } finally {
            host.close();
        }
    }

    /**
     * The top bar's back arrow, at the bar's left end, leaves the page: its handler, as the app's other top-bar handlers,
     * compares the id the bar gives its left entry.
     */
    @Test
    public void topBarBackLeavesThePage() throws Exception {
        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            if (!MiuiJumpUtil.getHomeActivityClass().isInstance(host.top())) {
                host.back(1000);
            }
            Activity home = host.top();
            click(home.getWindow().getDecorView(), "数据管理");
            host.run(1000);
            click(home.getWindow().getDecorView(), "通讯录");
            host.run(2000);
            host.click(R.id.btn_del_all_contacts, 1000);
            assertEquals(ClearContactsActivity.class, host.top().getClass());
            // A tap at the bar's left end, where its back entry sits.
            View bar = host.top().findViewById(R.id.clear_contacts_top_bar);
            long t = SystemClock.uptimeMillis();
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, bar.getHeight() / 2f, 0));
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, bar.getHeight() / 2f, 0));
            host.run(1000);
            assertFalse(host.isShowing(ClearContactsActivity.class.getName()));
        } finally {
            host.close();
        }
    }

    private static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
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
