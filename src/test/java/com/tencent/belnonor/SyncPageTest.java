package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.MainUI4ContactPreviewActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;

import account.AccountInfo2;
import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The sync page of the home screen: the sync button and the data blocks below it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SyncPageTest {

    /** A sync started while logged out offers the login; after it the first (init) sync opens. */
    @Test
    public void syncButtonOffersLoginThenStartsInitSync() throws Exception {
        phoneWithAndroidId();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        AppHost host = new AppHost();
        try {
            ContactCloudSyncTest.openHome(host);
            host.click(R.id.sync_btn_icon_block, 3000);
            // The sync's check, which finds no account, runs on a background thread.
            for (int i = 0; i < 40 && host.top().getClass() != LoginActivity.class; i++) {
                Thread.sleep(250);
                host.run(250);
            }
            assertEquals(LoginActivity.class, host.top().getClass());
            ContactCloudSyncTest.signIn(host, "13800138075");
            // The sync check that opens the init sync runs on a background thread.
            for (int i = 0; i < 40 && host.top().getClass() != SyncinitActivity.class; i++) {
                Thread.sleep(250);
                host.run(250);
            }
            assertEquals(SyncinitActivity.class, host.top().getClass());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** For a logged-in user the contacts block opens the contact preview, which counts the phone's contacts. */
    @Test
    public void contactBlockShowsLocalContactCount() throws Exception {
        phoneWithAndroidId();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        AppHost host = new AppHost();
        try {
            ContactListTest.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "张三", "13800000001");
            ContactListTest.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "李四", "13800000002");
            ContactCloudSyncTest.logIn(host, ContactCloudSyncTest.openHome(host), "13800138077");
            host.click(R.id.sync_contact_block, 2000);
            assertEquals(MainUI4ContactPreviewActivity.class, host.top().getClass());
            // It opens on the cloud tab; the phone's tab counts its contacts when shown.
            clickText(host.top().getWindow().getDecorView(), host.top().getString(R.string.syncinit_select_local));
            String title = host.top().getString(R.string.local_cont_num, 2);
            // The count is read on a background thread.
            for (int i = 0; i < 40 && !host.texts().contains(title); i++) {
                Thread.sleep(250);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains(title));
            // The page's four entries show below the pager, and each opens its screen.
            assertTrue(heightOf(host.top().getWindow().getDecorView(), host.top().getString(R.string.setting_merge)) > 0);
            assertTrue(clickText(host.top().getWindow().getDecorView(), host.top().getString(R.string.pack_contacts_import_contact)));
            host.run(2000);
            assertEquals(ImportAndExportActivity.class, host.top().getClass());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** For a logged-in user the software block opens the software backup screen. */
    @Test
    public void softwareBlockOpensSoftwareBackup() throws Exception {
        phoneWithAndroidId();
        AppHost host = new AppHost();
        try {
            ContactCloudSyncTest.logIn(host, ContactCloudSyncTest.openHome(host), "13800138076");
            host.click(R.id.sync_software_block, 4000);
            assertEquals(SoftwareBoxActivityV3.class, host.top().getClass());
            // The backup block is titled once its cloud query has answered.
            String title = host.top().getString(R.string.obterel_backup_title);
            for (int i = 0; i < 40 && !host.texts().contains(title); i++) {
                Thread.sleep(250);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains(host.top().getString(R.string.obterel_backup_title)));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return AppHost.tap(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int heightOf(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return 0;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view.getHeight();
        }
        int height = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                height = Math.max(height, heightOf(((ViewGroup) view).getChildAt(i), text));
            }
        }
        return height;
    }

    /**
     * A phone since Android 10, which gives apps no IMEI, has an Android ID (Robolectric's has
     * none); the app binds its settings and seals the login key with it.
     */
    private static void phoneWithAndroidId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a6");
    }
}
