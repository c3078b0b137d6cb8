package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange.MainUI4PreviewContactChangeActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;

import account.AccountInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 高级同步 on the all-tools page: for a logged-in user it previews the contact changes, and its
 * sync button hands the sync to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class AdvancedSyncTest {

    @Test
    public void previewCountsContactsThenSyncsFromHome() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        AppHost host = new AppHost();
        try {
            ContactListTest.addContact(app.getContentResolver(), "张三", "13800000001");
            ContactListTest.addContact(app.getContentResolver(), "李四", "13800000002");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138060");
            ContactTools.openAllTools(host, 2000);
            clickText(host.top(), "高级同步");
            host.run(1000);
            Activity preview = host.top();
            assertEquals(MainUI4PreviewContactChangeActivity.class, preview.getClass());
            // The phone's contacts are counted on a background thread.
            TextView local = preview.findViewById(R.id.local_contact_num_text);
            for (int i = 0; i < 100 && local.getText().length() == 0; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals("2", local.getText().toString());
            assertEquals(View.GONE, preview.findViewById(R.id.prev_cont_loading_container).getVisibility());

            // The home runs the sync it is handed: the first sync of this phone and account opens
            // the first-sync pages.
            host.click(R.id.sync_now, 2000);
            for (int i = 0; i < 100 && host.top().getClass() != SyncinitActivity.class; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(SyncinitActivity.class, host.top().getClass());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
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
