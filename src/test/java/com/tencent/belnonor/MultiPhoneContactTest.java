package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.apps.multiphonecontact.ui.MultiPhoneContactActivity;
import com.tencent.belnonor.ui.ContactArrangementActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import account.AccountInfo2;

import app.ui.util.MiuiJumpUtil;

import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 通讯录 > 多号码联系人: the contacts are read from the account, so without one the screen asks
 * for a login and, when the login is left, says so and closes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class MultiPhoneContactTest {

    @Test
    public void withoutAccountAsksForLoginThenCloses() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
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
            host.click(R.id.laboratory_multi_phone_contact, 3000);
            assertEquals(LoginActivity.class, host.top().getClass());
            host.back(2000);
            assertEquals(ContactArrangementActivity.class, host.top().getClass());
            assertTrue(ShadowToast.showedToast("登录已过期，请重新登录"));
        } finally {
            host.close();
        }
    }

    /**
     * Signed in: 周八, whose third number repeats his first, is listed with the repeat checked as
     * the server suggests; 钱七, with one number, is not. Cancelled once, the delete then takes the
     * repeat off the phone.
     */
    @Test
    public void signedInDeletesTheRepeatedNumber() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            ContactTools.add("周八", null, "13800000081", "13800000082", "+86 138-0000-0081");
            ContactTools.add("钱七", null, "13800000031");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138034");
            ContactTools.openContactTools(host, home);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "多号码联系人");
            host.run(1000);
            assertEquals(MultiPhoneContactActivity.class, host.top().getClass());
            // A first visit shows a guide first; the user skips it.
            host.click(R.id.textview_multiphonecontact_layout_skip, 1000);
            // The list comes after the server's answer and the loading view.
            ContactTools.waitUntil(host, () -> host.texts().contains("重复号码"));
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("周八", "13800000082", "删除选中号码(1)")));
            assertFalse(host.texts().toString(), host.texts().contains("钱七"));
            host.click(R.id.button_multi_phone_contact, 500);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
            host.run(500);
            assertEquals(3, numbers("周八").size());
            host.click(R.id.button_multi_phone_contact, 500);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            ContactTools.waitUntil(host, () -> numbers("周八").size() == 2);
            assertEquals(Arrays.asList("13800000081", "13800000082"), numbers("周八"));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * Signed in, the list shows 周八; he is then removed from the phone in the contacts app. The
     * delete finds nothing to remove: its loading dialog closes and the page stays usable.
     */
    @Test
    public void deleteOfAContactRemovedMeanwhileEndsTheLoading() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            ContactTools.add("周八", null, "13800000081", "13800000082", "+86 138-0000-0081");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138034");
            ContactTools.openContactTools(host, home);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "多号码联系人");
            host.run(1000);
            host.click(R.id.textview_multiphonecontact_layout_skip, 1000);
            ContactTools.waitUntil(host, () -> host.texts().contains("重复号码"));
            ContactTools.resolver().delete(android.provider.ContactsContract.RawContacts.CONTENT_URI, null, null);
            host.click(R.id.button_multi_phone_contact, 500);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            ContactTools.waitUntil(host, () -> !ShadowDialog.getLatestDialog().isShowing());
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(MultiPhoneContactActivity.class, host.top().getClass());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** The numbers of the phone's contact of that name, sorted. */
    private static List<String> numbers(String name) {
        List<String> numbers = new ArrayList<>();
        try (Cursor c = ContactTools.resolver().query(Data.CONTENT_URI, new String[]{Phone.NUMBER},
                Data.MIMETYPE + "=? AND " + Data.DISPLAY_NAME + "=? AND deleted=0", new String[]{Phone.CONTENT_ITEM_TYPE, name}, null)) {
            while (c != null && c.moveToNext()) {
                numbers.add(c.getString(0));
            }
        }
        Collections.sort(numbers);
        return numbers;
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
