package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.belnonor.ui.software.backup.SoftBackupActivity;
import com.tencent.belnonor.ui.software.backup.SoftBackupingActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;
import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The apps' backup list, on the local replacement of the app's server: of the phone's two apps, the
 * one picked on its row is backed up (its installer uploaded), and the list then shows it alone
 * backed up; the sync's software step backs up the phone's list of apps for the next phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SoftwareBackupTest {

    @Test
    public void appPickedOnItsRowIsBackedUp() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a6");
        install("com.example.notes", "Notes", 41);
        install("com.example.weather", "Weather", 23);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            logIn(host, home);
            openByLink(host);
            openBackupList(host);
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Notes", "Weather", "1.0")));
            // A tap on the box of the Notes row picks that app alone.
            AppHost.tap(((View) findText(host.top().getWindow().getDecorView(), "Notes").getParent()).findViewById(R.id.soft_check));
            host.run(1000);
            host.click(R.id.soft_btn_backup, 1000);
            assertEquals(SoftBackupingActivity.class, host.top().getClass());
            assertFalse(host.texts().toString(), host.texts().contains("Weather"));
            // The installer is uploaded on a background thread in real time.
            String done = host.top().getString(R.string.str_log_result_succ);
            for (int i = 0; i < 100 && !host.texts().contains(done); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(host.texts().toString(), 1, Collections.frequency(host.texts(), done));
            host.click(R.id.soft_backuping_bottom, 1000);
            assertEquals(OtherDataSyncActivity.class, host.top().getClass());
            openBackupList(host);
            String backedUp = host.top().getString(R.string.str_backuped);
            assertEquals(host.texts().toString(), 1, Collections.frequency(host.texts(), backedUp));
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Notes", "Weather")));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** With nothing picked on the list, 备份 cannot be tapped. */
    @Test
    public void nothingPickedCannotStart() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a6");
        install("com.example.notes", "Notes", 41);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            logIn(host, home);
            openByLink(host);
            openBackupList(host);
            assertFalse(host.top().findViewById(R.id.soft_btn_backup).isEnabled());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * The sync's software step backs up the phone's list of apps (no installers): on an emptied
     * phone B of the same account, without the apps, the app box offers both for recovery.
     */
    @Test
    public void syncBacksUpTheAppListForTheNextPhone() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        install("com.example.notes", "Notes", 41);
        install("com.example.weather", "Weather", 23);
        AppHost host = new AppHost();
        try {
            ContactListTest.addContact(RuntimeEnvironment.getApplication().getContentResolver(), "Alice Zhang", "13900000001");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138094");
            ContactCloudSyncTest.firstSync(host, home);
            while (host.top() != home) {
                host.back(1000);
            }
            // The sync button's sync: the contacts, then the software step.
            host.click(R.id.sync_btn_icon_block, 2000);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续同步");
            waitFor(host, "同步成功");
            // Phone B, on the same server: no app data, its own Android ID, neither app.
            while (host.top() != null) {
                host.back(1000);
            }
            AccountInfo2.getInstance().clear();
            ContactCloudSyncTest.emptyPhone();
            ContactCloudSyncTest.phone("6f2e11b3d4e5c6b7");
            for (String app : Arrays.asList("com.example.notes", "com.example.weather")) {
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(app);
            }
            host.restart(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
                host.back(1000);
            }
            home = host.top();
            ContactCloudSyncTest.logIn(host, home, "13800138094");
            // The installers the server publishes for the two apps.
            File apks = new File(host.server.getDataDir(), "apks");
            File store = new File(host.server.getDataDir(), "store");
            apks.mkdirs();
            store.mkdirs();
            StringBuilder published = new StringBuilder();
            for (String app : Arrays.asList("com.example.notes", "com.example.weather")) {
                Files.copy(new File(RuntimeEnvironment.getApplication().getCacheDir(), app + ".apk").toPath(), new File(apks, app + ".published.apk").toPath());
                published.append(published.length() == 0 ? "[" : ",").append("{\"package\":\"").append(app).append("\",\"url\":\"http://")
                        .append(host.server.getAddress()).append("/apks/").append(app).append(".published.apk\"}");
            }
            Files.write(new File(store, "apps.json").toPath(), (published + "]").getBytes(StandardCharsets.UTF_8));
            host.click(R.id.sync_software_block, 4000);
            waitFor(host, host.top().getString(R.string.obterel_backup_desc, 2));
            clickText(host, host.top().getString(R.string.obterel_backup_title));
            host.run(1000);
            waitFor(host, host.top().getString(R.string.str_unrecovered, 2));
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("com.example.notes", "com.example.weather")));
            // Each app's size as the phone measured it.
            assertTrue(host.texts().toString(), host.texts().stream().anyMatch(t -> t.startsWith("23.0KB")));
            assertTrue(host.texts().toString(), host.texts().stream().anyMatch(t -> t.startsWith("41.0KB")));
            // 编辑 picks every app not recovered; 一键恢复 restores them (off Wi-Fi, after the user's
            // 立即下载 and no auto-install): their rows leave 恢复 for the download.
            host.click(R.id.tv_edit_btn, 1000);
            assertTrue(host.texts().toString(), host.texts().contains(host.top().getString(R.string.str_recover_once, 2, "64.0KB")));
            host.click(R.id.tv_recover_once, 3000);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即下载");
            for (int i = 0; i < 100 && !host.texts().contains("关闭"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            clickText(host, "关闭");
            host.run(2000);
            assertFalse(host.texts().toString(), host.texts().contains(host.top().getString(R.string.obterel_recover)));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static void waitFor(AppHost host, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !host.texts().contains(text); i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertTrue(host.texts().toString(), host.texts().contains(text));
    }

    /**
     * The software backup page, as an outside link (a web page, a message) opens it: the link that
     * names the software_backup page.
     */
    static void openByLink(AppHost host) {
        host.link("activityname=software_backup&DATA_TYPE=activity_type_software&FROM=MAINUI", 2000);
        assertEquals(OtherDataSyncActivity.class, host.top().getClass());
    }

    /** The software page's backup button opens the list, which the server's check fills. */
    private static void openBackupList(AppHost host) throws InterruptedException {
        host.click(R.id.other_data_sync_btn_backup_soft, 1000);
        for (int i = 0; i < 100 && !(host.top() instanceof SoftBackupActivity && host.texts().contains("Notes")); i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertEquals(SoftBackupActivity.class, host.top().getClass());
    }

    /** An app of the phone, with an installer of size KB. */
    static void install(String packageName, String label, int kb) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        byte[] bytes = new byte[kb * 1024];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + packageName.length());
        }
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(bytes);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.name = label;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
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

    /** A phone login from the sync page's "log in to sync" row, back to home. */
    private static void logIn(AppHost host, Activity home) throws InterruptedException {
        clickText(host, host.top().getString(R.string.new_sync_main_info_login));
        host.run(3000);
        host.click(R.id.check_agree, 500);
        host.click(R.id.btn_login_by_phone, 2000);
        ((EditText) host.top().findViewById(R.id.username_edittext)).setText("13800138000");
        ((EditText) host.top().findViewById(R.id.password_edittext)).setText("secret123");
        host.click(R.id.login_btn, 1000);
        for (int i = 0; i < 200 && (host.isShowing(LoginActivity.class.getName()) || !AccountInfo2.getInstance().isLogined()); i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertTrue(AccountInfo2.getInstance().isLogined());
        while (host.top() != home) {
            host.back(1000);
        }
    }

    private static void clickText(AppHost host, String text) {
        clickText(host.top().getWindow().getDecorView(), text);
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text, view);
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
