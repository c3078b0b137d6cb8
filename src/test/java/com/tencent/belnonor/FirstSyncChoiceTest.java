package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentResolver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.ui.syncinit.SyncinitActivity;

import account.AccountInfo2;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The first sync of a phone whose contacts meet an account that already holds some: the page
 * offers merge, phone wins and cloud wins, and the sync runs the one the user taps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class FirstSyncChoiceTest {

    /**
     * Phone A backs up two contacts; then three other phones, each with a contact of its own, take
     * one choice each: merge keeps all on both sides, cloud wins gives the phone the cloud's, phone
     * wins leaves the cloud the phone's.
     */
    @Test
    public void choicePageShowsThreeChoicesAndEachRuns() throws Exception {
        String number = "13800138007";
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost a = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            ContactListTest.addContact(resolver, "Alice Zhang", "13900000000");
            ContactListTest.addContact(resolver, "Bob Li", "13900000001");
            Activity home = ContactCloudSyncTest.openHome(a);
            ContactCloudSyncTest.logIn(a, home, number);
            ContactCloudSyncTest.firstSync(a, home);
            for (int i = 0; i < 100 && ContactCloudSyncTest.serverContacts(number).size() < 2; i++) {
                Thread.sleep(100);
                a.run(250);
            }
            assertEquals(List.of("Alice Zhang", "Bob Li"), ContactCloudSyncTest.serverContacts(number));
        } finally {
            AccountInfo2.getInstance().clear();
            a.close();
        }
        List<String> all = List.of("Alice Zhang", "Bob Li", "Carol Wang");
        choose(number, "6f2e11b3d4e5c6b7", "Carol Wang", R.string.str_syncinit_type_select_merge, all, all);
        choose(number, "7a3f22c4e5f6d7c8", "Dan Zhou", R.string.vip_sync_guide_title_cloud_cover_local, all, all);
        choose(number, "8b4a33d5f6a7e8d9", "Eve Sun", R.string.vip_sync_guide_title_local_cover_cloud, List.of("Eve Sun"), List.of("Eve Sun"));
    }

    /** Another phone with one contact of its own takes the choice; then the phone and the cloud hold what it says. */
    private static void choose(String number, String androidId, String own, int choice, List<String> phone, List<String> cloud) throws Exception {
        ContactCloudSyncTest.emptyPhone();
        ContactCloudSyncTest.phone(androidId);
        AppHost b = new AppHost();
        try {
            ContactListTest.addContact(RuntimeEnvironment.getApplication().getContentResolver(), own, "13911111111");
            Activity home = ContactCloudSyncTest.openHome(b);
            ContactCloudSyncTest.logIn(b, home, number);
            b.click(R.id.sync_btn_icon_block, 3000);
            for (int i = 0; i < 100 && b.top().getClass() != SyncinitActivity.class; i++) {
                Thread.sleep(100);
                b.run(250);
            }
            assertEquals(SyncinitActivity.class, b.top().getClass());
            b.click(R.id.reflow_introduce_next, 2000);
            View page = b.top().getWindow().getDecorView();
            for (int words : new int[]{R.string.str_syncinit_type_select_merge, R.string.vip_sync_guide_title_local_cover_cloud,
                    R.string.vip_sync_guide_title_cloud_cover_local}) {
                View word = findText(page, b.top().getString(words));
                assertNotNull(b.texts().toString(), word);
                assertTrue(word.getHeight() > 0);
            }
            tap(b, b.top().getString(choice));
            tap(b, "下一步");
            for (int i = 0; i < 300 && b.top().findViewById(R.id.progressTv) == null; i++) {
                Thread.sleep(100);
                b.run(250);
            }
            for (int i = 0; i < 300 && b.top().findViewById(R.id.progressTv) != null; i++) {
                Thread.sleep(100);
                b.run(250);
            }
            for (int i = 0; i < 100 && !(ContactCloudSyncTest.phoneContacts().equals(phone) && ContactCloudSyncTest.serverContacts(number).equals(cloud)); i++) {
                Thread.sleep(100);
                b.run(250);
            }
            assertEquals(phone, ContactCloudSyncTest.phoneContacts());
            assertEquals(cloud, ContactCloudSyncTest.serverContacts(number));
        } finally {
            AccountInfo2.getInstance().clear();
            b.close();
        }
    }

    /** Taps the text as a user does: the row or button around it takes the tap. */
    private static void tap(AppHost host, String text) {
        View view = findText(host.top().getWindow().getDecorView(), text);
        assertNotNull(host.texts().toString(), view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertTrue(view.isEnabled());
        AppHost.tap(view);
        host.run(1000);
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
