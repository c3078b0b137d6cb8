package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.belnonor.ui.software.backup.SoftBackupActivity;
import com.tencent.belnonor.ui.software.backup.SoftBackupingActivity;

import java.io.File;
import java.io.FileOutputStream;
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

/**
 * The apps' backup list, on the local replacement of the app's server: two apps of the phone are
 * backed up (their installers uploaded), and the list then shows both backed up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SoftwareBackupTest {

    @Test
    public void twoAppsBackedUpShowInList() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a6");
        install("com.example.notes", "Notes", 41);
        install("com.example.weather", "Weather", 23);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            logIn(host, home);
            Intent intent = new Intent(home, OtherDataSyncActivity.class);
            intent.putExtra("DATA_TYPE", "activity_type_software");
            intent.putExtra("FROM", "MAINUI");
            home.startActivity(intent);
            host.run(2000);
            openBackupList(host);
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Notes", "Weather")));
            host.click(R.id.realtivelayout_select_all, 1000);
            host.click(R.id.soft_btn_backup, 1000);
            assertEquals(SoftBackupingActivity.class, host.top().getClass());
            // The installers are uploaded on a background thread in real time.
            String done = host.top().getString(R.string.str_log_result_succ);
            for (int i = 0; i < 100 && Collections.frequency(host.texts(), done) < 2; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(host.texts().toString(), 2, Collections.frequency(host.texts(), done));
            host.click(R.id.soft_backuping_bottom, 1000);
            assertEquals(OtherDataSyncActivity.class, host.top().getClass());
            openBackupList(host);
            String backedUp = host.top().getString(R.string.str_backuped);
            assertEquals(host.texts().toString(), 2, Collections.frequency(host.texts(), backedUp));
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Notes", "Weather")));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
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
            host.top().onBackPressed();
            host.run(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        return host.top();
    }

    /** A phone login from the sync page's "log in to sync" row, back to home. */
    private static void logIn(AppHost host, Activity home) throws InterruptedException {
        clickText(host, host.top().getString(R.string.new_sync_main_info_login));
        host.run(3000);
        ((CheckBox) host.top().findViewById(R.id.check_agree)).setChecked(true);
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
            host.top().finish();
            host.run(1000);
        }
    }

    private static void clickText(AppHost host, String text) {
        View view = findText(host.top().getWindow().getDecorView(), text);
        assertNotNull(host.texts().toString(), view);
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
