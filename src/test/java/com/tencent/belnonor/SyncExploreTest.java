package com.tencent.belnonor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;
import localserver.SyncServer;
import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, shadows = OtherDataDrawerTest.ShadowNativePs.class)
public class SyncExploreTest {

    @Test
    public void explore() throws Exception {
        ShadowLog.stream = System.out;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a6");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            org.robolectric.shadows.ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
            SmsCleanupTest.addSms(RuntimeEnvironment.getApplication().getContentResolver(), "10086", "first message", System.currentTimeMillis() - 3600000L);
            SmsCleanupTest.addSms(RuntimeEnvironment.getApplication().getContentResolver(), "10010", "second message", System.currentTimeMillis() - 7200000L);
            SmsCleanupTest.addSms(RuntimeEnvironment.getApplication().getContentResolver(), "95555", "third message", System.currentTimeMillis() - 10800000L);
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
                host.top().onBackPressed();
                host.run(1000);
            }
            Activity home = host.top();
            View row = findText(host.top().getWindow().getDecorView(), host.top().getString(R.string.new_sync_main_info_login));
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            row.performClick();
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
            while (host.top() != home) {
                host.top().finish();
                host.run(1000);
            }
            for (int i = 0; i < 30; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            com.tencent.wscl.wslib.platform.FileLog.setLogcatEnabled(true);
            home.startActivity(new android.content.Intent(home, com.tencent.belnonor.ui.MainUI3.class));
            host.run(3000);
            String sms = host.top().getString(R.string.more_data_sms);
            android.widget.GridView items = host.top().findViewById(R.id.more_data_v2_function_entry);
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                if (sms.equals(((ui.adapter.MoreDataAdapter2.FunctionItem) items.getAdapter().getItem(i)).title)) {
                    items.performItemClick(null, i, i);
                }
            }
            host.run(3000);
            System.out.println("=== TOP " + host.top().getClass().getName() + " " + host.texts());
            for (int i = 0; i < 100 && !host.texts().contains("3"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            host.click(R.id.other_data_sync_btn_backup, 3000);
            System.out.println("=== TOP " + host.top().getClass().getName() + " " + host.texts());
            for (int i = 0; i < 40; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            System.out.println("=== TOP " + host.top().getClass().getName() + " " + host.texts());
            host.click(R.id.btn_sms_sync_by_time, 1000);
            for (int i = 0; i < 200; i++) {
                Thread.sleep(100);
                host.run(250);
                if (i % 20 == 0) {
                    System.out.println("=== TOP " + host.top().getClass().getName() + " " + host.texts());
                }
            }
            System.out.println("=== TOP " + host.top().getClass().getName() + " " + host.texts());
            System.out.println("=== HISTORY " + host.history);
            java.nio.file.Files.walk(SyncServer.root().toPath()).forEach(p -> System.out.println("=== F " + p));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static void click(AppHost host, String text) {
        View v = findText(host.top().getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no " + text + " in " + host.texts());
        }
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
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
