package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.MainUI4ContactPreviewActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;

import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;
import login.LoginHelper;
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
        AppHost host = new AppHost();
        try {
            openHome(host);
            host.click(R.id.sync_btn_icon_block, 3000);
            // The sync's check, which finds no account, runs on a background thread.
            for (int i = 0; i < 40 && host.top().getClass() != LoginActivity.class; i++) {
                Thread.sleep(250);
                host.run(250);
            }
            assertEquals(LoginActivity.class, host.top().getClass());
            logIn();
            LoginHelper.getInstance().getLoginConfig().start(host.top());
            host.run(3000);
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

    /** The contacts block opens the contact preview, which counts the phone's contacts. */
    @Test
    public void contactBlockShowsLocalContactCount() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        AppHost host = new AppHost();
        try {
            ContactListTest.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "张三", "13800000001");
            ContactListTest.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "李四", "13800000002");
            openHome(host);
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
        } finally {
            host.close();
        }
    }

    /** For a logged-in user the software block opens the software backup screen. */
    @Test
    public void softwareBlockOpensSoftwareBackup() throws Exception {
        phoneWithAndroidId();
        AppHost host = new AppHost();
        try {
            openHome(host);
            logIn();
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

    private static void openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        String homeName = MiuiJumpUtil.getHomeActivityClass().getName();
        if (!homeName.equals(host.top().getClass().getName())) {
            host.top().onBackPressed();
            host.run(1000);
        }
        assertEquals(homeName, host.top().getClass().getName());
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view.performClick();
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

    /**
     * A phone since Android 10, which gives apps no IMEI, has an Android ID (Robolectric's has
     * none); the app binds its settings and seals the login key with it.
     */
    private static void phoneWithAndroidId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a6");
    }

    /** Stands in for the sign-in SDK: the account it would store. */
    private static void logIn() {
        AccountInfo2 account = AccountInfo2.getInstance();
        account.setAccount("10001");
        account.setLoginKey("key");
    }
}
