package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionGuideActivity;
import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.belnonor.apps.gamereservate.gamepackage.GamePackageHelper;
import com.tencent.belnonor.apps.goldscore.GoldScoreActivity;
import com.tencent.belnonor.apps.jalmerex.JalmeRexWebViewActivity;
import com.tencent.belnonor.apps.permanentntf.ui.PermissionProxyActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.ui.folder.SelectedFolderActivity;
import com.tencent.belnonor.ui.autocheck.DetRate;
import com.tencent.belnonor.ui.autocheck.page.AutoCheckManager;
import com.tencent.belnonor.ui.autocheck.page.AutoDetectActivity;
import com.tencent.belnonor.ui.autocheck.page.PerReqActivity;
import com.tencent.belnonor.ui.home.BelnoNorHomeActivity;
import com.tencent.belnonor.ui.permissionsetting.PermissionSettingActivity;
import com.tencent.belnonor.ui.privacysetting.CurDeviceInfoActivity;
import com.tencent.belnonor.ui.privacysetting.PrivacyAgreementActivity;
import com.tencent.belnonor.ui.privacysetting.PrivacySettingActivity;
import com.tencent.belnonor.ui.privacysetting.gamesensitive.GameSensitiveInfoSettingActivity;
import com.tencent.belnonor.ui.software.restore.SoftRestoreActivity;
import com.tencent.belnonor.ui.software.restore.SoftRestoringActivity;

import account.AccountApiProvider;
import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;
import prefs.SharedPrefsSettings;
import proxy.core.ServiceLocator;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The com.tencent.belnonor screens open under the host from their
 * manifest entries (or from where the program opens them), and the dialogs among them do their job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class BelnonorScreensTest {

    @Test
    public void screensNothingOpensOpenFromTheirManifestEntries() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            // Opened from their manifest entries: nothing in the app opens them (SoftRestoring only
            // SoftRestore's restore button, shown once the server lists the apps to restore).
            List<Intent> intents = Arrays.asList(
                    new Intent(home, SoftRestoreActivity.class),
                    new Intent(home, SoftRestoringActivity.class)
                            .putIntegerArrayListExtra(SoftRestoreActivity.INTENT_ARRAY_FROM_USER_SELECTED,
                                    new ArrayList<>(Arrays.asList(0, 1))),
                    new Intent(home, GoldScoreActivity.class),
                    new Intent(home, JalmeRexWebViewActivity.class));
            for (Intent intent : intents) {
                String name = intent.getComponent().getClassName();
                int before = host.history.size();
                home.startActivity(intent);
                host.run(2000);
                assertTrue(name + " was not opened: " + host.history,
                        host.history.subList(before, host.history.size()).contains(name));
                while (host.top() != home) {
                    host.back(500);
                }
            }
        } finally {
            host.close();
        }
    }

    /** The permission proxy opened with no permissions to check goes on to the home screen. */
    @Test
    public void permissionProxyWithoutPermissionsOpensHome() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            int before = host.history.size();
            home.startActivity(new Intent(home, PermissionProxyActivity.class));
            host.run(1000);
            assertTrue(host.history.toString(), host.history.subList(before, host.history.size())
                    .contains(BelnoNorHomeActivity.class.getName()));
            assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        } finally {
            host.close();
        }
    }

    /**
     * Automatic detection, from its privacy settings row: the rate chosen in its dialog is stored
     * and shown; starting detection turns it on, and with the contacts and SMS permissions missing
     * it opens the permission page, which lists them with their fix buttons; closing it leaves
     * detection on.
     */
    @Test
    public void autoDetectionStoresTheRateAndStartsDetection() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            // The privacy settings page opens from its manifest entry: nothing in the app opens it.
            home.startActivity(new Intent(home, PrivacySettingActivity.class));
            host.run(2000);
            host.click(R.id.auto_det_block, 2000);
            Activity page = host.top();
            assertEquals(AutoDetectActivity.class, page.getClass());
            assertEquals(View.VISIBLE, page.findViewById(R.id.start_button).getVisibility());

            AppHost.tap(page.findViewById(R.id.rate_item));
            host.run(500);
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.rate_14_days));
            host.run(500);
            assertEquals(page.getString(R.string.str_auto_det_rate_14_days),
                    ((TextView) page.findViewById(R.id.rate_value)).getText().toString());
            assertEquals(DetRate._14_days, AutoCheckManager.getInstance().getRateValue());

            // Contacts and SMS cannot be read yet: no sensitive-info notice, the permission page.
            AppHost.tap(page.findViewById(R.id.start_button));
            host.run(2000);
            assertTrue(AutoCheckManager.getInstance().isAutoDetOn());
            assertEquals(PerReqActivity.class, host.top().getClass());
            Activity permissions = host.top();
            assertEquals(View.VISIBLE, permissions.findViewById(R.id.contact_item).getVisibility());
            assertEquals(View.VISIBLE, permissions.findViewById(R.id.contact_fix_button).getVisibility());
            assertEquals(permissions.getString(R.string.str_auto_check_per_bad_title),
                    ((TextView) permissions.findViewById(R.id.result_title)).getText().toString());

            AppHost.tap(permissions.findViewById(R.id.close_button));
            host.run(1000);
            assertEquals(AutoDetectActivity.class, host.top().getClass());
            assertEquals(View.VISIBLE, page.findViewById(R.id.more_button).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.start_button).getVisibility());
        } finally {
            host.close();
        }
    }

    /**
     * Account and privacy settings: the switches store what the user sets, the VIP entry answers
     * that there is no purchase, the permission page turns the clipboard permission on from its
     * row, the game page (for a logged-in account) turns a game's sensitive information off, and
     * the device information and agreement rows open their pages.
     */
    @Test
    public void privacySettingsStoreTheSwitches() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138097");
            // Opened from its manifest entry: nothing in the app opens it.
            home.startActivity(new Intent(home, PrivacySettingActivity.class));
            host.run(2000);
            Activity page = host.top();
            assertEquals(PrivacySettingActivity.class, page.getClass());
            assertEquals("已登录", ((TextView) page.findViewById(R.id.login_state_1)).getText().toString());
            assertEquals("未开启", ((TextView) page.findViewById(R.id.auto_det_state)).getText().toString());

            ToggleButton interactive = page.findViewById(R.id.tb_interactive_ads);
            assertTrue(interactive.isChecked());
            AppHost.tap(interactive);
            host.run(250);
            assertFalse(SharedPrefsSettings.getInstance().getBoolean("AD_ENABLE_INTERACTIVE", true));
            ToggleButton advert = page.findViewById(R.id.tb_personal_advert_recommend);
            assertTrue(advert.isChecked());
            AppHost.tap(advert);
            host.run(250);
            assertFalse(ServiceLocator.getInstance().get(adservice.AutoDetectViewModel.class).isSwitchOn());
            // The VIP entry: the VIP module's stand-in answers as an account with no purchase.
            host.click(R.id.vip_manage_block, 500);
            assertEquals("未开通会员，没有可退款的购买", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());

            // A phone has its shared storage volume; the host has none until it is given one.
            org.robolectric.shadows.ShadowEnvironment.addExternalDir("storage");
            host.click(R.id.app_permission_desc_block, 2000);
            Activity permissions = host.top();
            assertEquals(PermissionSettingActivity.class, permissions.getClass());
            ListView list = permissions.findViewById(R.id.permission_setting_listview);
            int clipboard = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                TextView title = list.getAdapter().getView(i, null, list).findViewById(R.id.permission_title);
                if (title.getText().toString().equals(permissions.getString(R.string.str_permission_setting_clipboard))) {
                    clipboard = i;
                }
            }
            assertTrue("no clipboard row", clipboard >= 0);
            // On until the user turns it off, which the row asks to confirm.
            list.setSelection(clipboard);
            host.run(100);
            View row = list.getChildAt(clipboard - list.getFirstVisiblePosition());
            assertEquals("已开启", ((TextView) row.findViewById(R.id.permission_state)).getText().toString());
            AppHost.tap(row);
            host.run(500);
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
            host.run(500);
            assertFalse(SharedPrefsSettings.getInstance().getBoolean("KEY_CLIPBOARD_ALLOWED", true));
            row = list.getChildAt(clipboard - list.getFirstVisiblePosition());
            assertEquals("去设置", ((TextView) row.findViewById(R.id.permission_state)).getText().toString());
            AppHost.tap(row);
            host.run(500);
            assertTrue(SharedPrefsSettings.getInstance().getBoolean("KEY_CLIPBOARD_ALLOWED", false));
            row = list.getAdapter().getView(clipboard, null, list);
            assertEquals("已开启", ((TextView) row.findViewById(R.id.permission_state)).getText().toString());
            host.back(1000);

            String account = AccountApiProvider.getAccount().getAccount();
            GamePackageHelper.enableSensitive(account, "com.example.game");
            host.click(R.id.game_setting_block, 2000);
            Activity games = host.top();
            assertEquals(GameSensitiveInfoSettingActivity.class, games.getClass());
            ListView gameList = games.findViewById(R.id.game_sensitive_listview);
            assertEquals(1, gameList.getAdapter().getCount());
            AppHost.tap(gameList.getChildAt(0).findViewById(R.id.sensitive_toggle));
            host.run(250);
            assertTrue(GamePackageHelper.getSensitivePackages(account).isEmpty());
            host.back(1000);

            host.click(R.id.device_info_block, 1000);
            assertTrue(host.isShowing(CurDeviceInfoActivity.class.getName()));
            host.back(500);
            host.click(R.id.privacy_agreement_block, 1000);
            assertTrue(host.isShowing(PrivacyAgreementActivity.class.getName()));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** The folder browser in pick mode goes into a folder and hands back the file picked there. */
    @Test
    public void folderBrowserReturnsThePickedFile() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            File root = new File(home.getFilesDir(), "browse");
            File docs = new File(root, "docs");
            assertTrue(docs.mkdirs());
            for (String name : new String[]{"a.txt", "b.txt"}) {
                try (FileOutputStream out = new FileOutputStream(new File(docs, name))) {
                    out.write(name.getBytes("UTF-8"));
                }
            }
            SelectedFolderActivity.start(home, 7, root.getPath(), 1);
            host.run(2000);
            Activity page = host.top();
            assertEquals(SelectedFolderActivity.class, page.getClass());
            View folder = waitForRow(host, page, "docs");
            AppHost.tap(folder);
            View file = waitForRow(host, page, "a.txt");
            AppHost.tap(file.findViewById(R.id.folder_item_check));
            host.run(250);
            AppHost.tap(page.findViewById(R.id.folder_confirm));
            host.run(250);
            assertTrue(page.isFinishing());
            assertEquals(SelectedFolderActivity.RESULT_CODE, shadowOf(page).getResultCode());
            assertEquals(Arrays.asList(new File(docs, "a.txt").getPath()), shadowOf(page).getResultIntent()
                    .getStringArrayListExtra(SelectedFolderActivity.EXTRA_SELECTED_FILE_PATHS));
        } finally {
            host.close();
        }
    }

    /** For an account of a phone number, activating data protection goes on to the result page. */
    @Test
    public void dataProtectionGuideActivatesForAPhoneAccount() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138093");
            // Opened from its manifest entry: nothing in the app opens it.
            home.startActivity(new Intent(home, DataProtectionGuideActivity.class).putExtra("jump_from", 1));
            host.run(2000);
            Activity guide = host.top();
            assertEquals(DataProtectionGuideActivity.class, guide.getClass());
            host.click(R.id.activate_btn, 2000);
            assertTrue(guide.isFinishing());
            assertTrue(host.history.toString(),
                    host.history.contains(DataProtectionResultActivity.class.getName()));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * 关于 › 检查更新 asks the server: with no newer version of the app it says the app is up to
     * date; once the server publishes one, the check offers it (以后再说 declines) and notifies of it,
     * a tap on the notification starts its download, and clearing it takes it away.
     */
    @Test
    public void updateCheckOffersTheServersNewerVersion() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138092");
            host.click(R.id.home_page_tab3, 1000);
            host.click(R.id.more_data_v2_setting, 2000);
            host.click(R.id.sync_about, 2000);
            host.click(R.id.btn_check_update, 2000);
            String latest = home.getString(R.string.str_update_the_latest);
            for (int i = 0; i < 100 && !latest.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(latest, ShadowToast.getTextOfLatestToast());
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "apps.json").toPath(), ("[{\"name\":\"同步助手\",\"package\":\"" + home.getPackageName()
                    + "\",\"version\":\"1.1.0\",\"versionCode\":2,\"size\":4194304,\"summary\":\"更快的同步\","
                    + "\"url\":\"http://" + host.server.getAddress() + "/apks/belnonor_1.1.0.apk\"}]").getBytes(StandardCharsets.UTF_8));
            host.click(R.id.btn_check_update, 2000);
            NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
            for (int i = 0; i < 100 && shadowOf(manager).getNotification(8213) == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            Notification notification = shadowOf(manager).getNotification(8213);
            assertTrue("no update notification", notification != null);
            assertEquals("同步助手 1.1.0", notification.extras.getString(Notification.EXTRA_TITLE));
            // The offer's dialog: its other button declines, and the dialog closes.
            Dialog offer = ShadowDialog.getLatestDialog();
            TextView later = offer.findViewById(R.id.updateNegativeButton);
            assertEquals(home.getString(R.string.str_update_cancel), later.getText().toString());
            AppHost.tap(later);
            host.run(500);
            assertFalse(offer.isShowing());

            notification.contentIntent.send();
            String downloading = home.getString(R.string.str_topbar_begin_downloading);
            for (int i = 0; i < 100 && !downloading.equals(shadowOf(manager).getNotification(8213).extras.getString(Notification.EXTRA_TITLE)); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(downloading, shadowOf(manager).getNotification(8213).extras.getString(Notification.EXTRA_TITLE));

            notification.deleteIntent.send();
            // A frame the app has asked for holds plain messages such as the broadcast back until it is
            // drawn, so the clock runs on a little rather than only idling.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            assertEquals(null, shadowOf(manager).getNotification(8213));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static View waitForRow(AppHost host, Activity page, String name) throws InterruptedException {
        RecyclerView list = page.findViewById(R.id.folder_list);
        for (int i = 0; i < 100; i++) {
            host.run(250);
            for (int c = 0; c < list.getChildCount(); c++) {
                TextView text = list.getChildAt(c).findViewById(R.id.folder_item_name);
                if (name.equals(text.getText().toString())) {
                    return list.getChildAt(c);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no row " + name);
    }

    private static Activity openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.back(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        return host.top();
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
