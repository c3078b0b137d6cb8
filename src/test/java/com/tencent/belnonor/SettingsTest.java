package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.belnonor.apps.acccancellation.CancelAccountActivity;
import com.tencent.belnonor.apps.acccancellation.CancelAccountResultActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.qqyunlogin.ui.CodeCaptureActivity;
import com.tencent.belnonor.qqyunlogin.ui.LoginConfirmActivity;
import com.tencent.belnonor.qqyunlogin.ui.LoginResultActivity;
import com.tencent.belnonor.ui.AboutActivity;
import com.tencent.belnonor.ui.SettingActivity;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * 设置 and 关于: their entries are labelled rows of their own that open or toggle what the code
 * says, the about page shows the app's version, software backup closed in the settings stays
 * closed, and 注销帐号 cancels the account on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SettingsTest {

    @Test
    public void entriesAreLabelledAndAboutShowsTheVersion() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity settings = openSettings(host);
            String[] labels = {"同步内容", "自动备份", "数据变化提醒", "通话记录", "软件备份", "百科推送", "广告推送",
                    "常驻通知", "安全保护", "扫一扫", "意见反馈", "关于", "常见问题"};
            List<Rect> rows = new ArrayList<>();
            for (String label : labels) {
                View row = find(settings.getWindow().getDecorView(), label);
                assertNotNull(label, row);
                Rect rect = bounds(row);
                assertTrue(label, rect.height() > 0 && rect.width() > 0);
                for (Rect other : rows) {
                    assertFalse(label + " overlaps another entry", Rect.intersects(rect, other));
                }
                rows.add(rect);
            }
            // The reminder row toggles its switch.
            ToggleButton reminder = settings.findViewById(R.id.tb_timer_reminder_switch);
            boolean before = reminder.isChecked();
            AppHost.tap(clickable(find(settings.getWindow().getDecorView(), "数据变化提醒")));
            host.run(500);
            assertEquals(!before, reminder.isChecked());
            AppHost.tap(clickable(find(settings.getWindow().getDecorView(), "关于")));
            host.run(2000);
            Activity about = host.top();
            assertEquals(AboutActivity.class, about.getClass());
            String version = String.valueOf(((TextView) about.findViewById(R.id.about_build)).getText());
            assertTrue(version, version.startsWith("v1.0.0"));
            for (String label : new String[]{"检查更新", "隐私政策", "用户协议", "注销帐号"}) {
                assertTrue(label, bounds(find(about.getWindow().getDecorView(), label)).height() > 0);
            }
        } finally {
            host.close();
        }
    }

    @Test
    public void closedSoftwareBackupStaysClosed() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity settings = openSettings(host);
            ToggleButton backup = settings.findViewById(R.id.tb_soft_record_switch);
            assertTrue(backup.isChecked());
            AppHost.tap(clickable(find(settings.getWindow().getDecorView(), "软件备份")));
            host.run(500);
            Dialog confirm = ShadowDialog.getLatestDialog();
            AppHost.tap(confirm.findViewById(R.id.positiveButton));
            host.run(500);
            assertFalse(backup.isChecked());
            // Opened again, the settings read what was stored.
            host.back(1000);
            Activity again = openSettingsFromTop(host);
            assertFalse(((ToggleButton) again.findViewById(R.id.tb_soft_record_switch)).isChecked());
        } finally {
            host.close();
        }
    }

    /**
     * 百科推送 turned back on with the app's notifications off: the guide that asks for them shows
     * its picture.
     */
    @Test
    public void newsPushGuideShowsItsPicture() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity settings = openSettings(host);
            shadowOf((NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
            ToggleButton news = settings.findViewById(R.id.tb_baike_push_switch);
            assertTrue(news.isChecked());
            AppHost.tap(news);
            host.run(2000);
            assertFalse(news.isChecked());
            AppHost.tap(news);
            Dialog guide = null;
            for (int i = 0; i < 100 && guide == null; i++) {
                Thread.sleep(100);
                host.run(250);
                Dialog latest = ShadowDialog.getLatestDialog();
                if (latest != null && latest.isShowing() && latest.findViewById(R.id.img_dialog) != null) {
                    guide = latest;
                }
            }
            assertNotNull(guide);
            assertNotNull(guide.findViewById(R.id.img_dialog).getBackground());
        } finally {
            host.close();
        }
    }

    /**
     * 关于 › 注销帐号 for a signed-in account: its button waits for the agreement; the server's check,
     * the user's confirmation and the server's cancel end in the result page, signed out, and the
     * number then signs in with another password, as a new account.
     */
    @Test
    public void cancelledAccountIsGone() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138091");
            AppHost.tap(clickable(find(home.getWindow().getDecorView(), "数据管理")));
            host.run(1000);
            AppHost.tap(clickable(find(openSettingsFromTop(host).getWindow().getDecorView(), "关于")));
            host.run(2000);
            AppHost.tap(clickable(find(host.top().getWindow().getDecorView(), "注销帐号")));
            host.run(2000);
            assertEquals(CancelAccountActivity.class, host.top().getClass());
            assertFalse(host.top().findViewById(R.id.cancel_account_button).isEnabled());
            host.click(R.id.accept_checkbox, 500);
            host.click(R.id.cancel_account_button, 2000);
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
            for (int i = 0; i < 100 && host.top().getClass() != CancelAccountResultActivity.class; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(CancelAccountResultActivity.class, host.top().getClass());
            assertFalse(AccountInfo2.getInstance().isLogined());
            while (host.top() != home) {
                host.back(1000);
            }
            host.click(R.id.home_page_tab2, 1000);
            AppHost.tap(clickable(find(home.getWindow().getDecorView(), home.getString(R.string.new_sync_main_info_login))));
            host.run(3000);
            host.click(R.id.check_agree, 250);
            host.click(R.id.btn_login_by_phone, 2000);
            ((EditText) host.top().findViewById(R.id.username_edittext)).setText("13800138091");
            ((EditText) host.top().findViewById(R.id.password_edittext)).setText("another456");
            host.click(R.id.login_btn, 1000);
            for (int i = 0; i < 200 && !AccountInfo2.getInstance().isLogined(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals("+8613800138091", AccountInfo2.getInstance().getAccount());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * 扫一扫 of a signed-in account logs a web page in: the code the page shows (issued in the
     * server's store) is scanned, the confirm page's 确认登录 confirms it, and the store holds it
     * confirmed for the account.
     */
    @Test
    @Config(shadows = {ShadowPhoneCamera.class, ShadowQrLibraries.class})
    public void scannedCodeLogsTheWebPageIn() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138092");
            File code = new File(host.server.getDataDir(), "qrlogin/c0de42.json");
            code.getParentFile().mkdirs();
            Files.write(code.toPath(), "{\"state\":\"waiting\"}".getBytes(StandardCharsets.UTF_8));
            AppHost.tap(clickable(find(home.getWindow().getDecorView(), "数据管理")));
            host.run(1000);
            AppHost.tap(clickable(find(openSettingsFromTop(host).getWindow().getDecorView(), "扫一扫")));
            host.run(2000);
            // The page tells what it is for: a guide's title and text above its 扫一扫, which opens the scanner.
            View scan = host.top().getWindow().getDecorView();
            Rect guide = bounds(find(scan, scan.getContext().getString(R.string.scan_page_one_tips1)));
            assertTrue(guide.toString(), guide.height() > 0 && guide.bottom <= bounds(scan.findViewById(R.id.btn_begin)).top);
            AppHost.tap(clickable(find(scan, "扫一扫")));
            host.run(2000);
            Activity scanner = host.top();
            assertEquals(CodeCaptureActivity.class, scanner.getClass());
            // The display hands the preview its surface, of the view's size; the camera then
            // previews the page's code.
            SurfaceView preview = scanner.findViewById(R.id.preview_view);
            SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                    (proxy, method, args) -> method.getName().equals("getSurfaceFrame") ? new Rect(0, 0, preview.getWidth(), preview.getHeight()) : null);
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(surface);
            }
            host.run(500);
            Camera camera = ShadowPhoneCamera.opened();
            Camera.Size size = camera.getParameters().getPreviewSize();
            byte[] frame = PcBackupTest.nv21WithQrCode("https://web.example/y/g/c0de42", size.width, size.height);
            for (int i = 0; i < 100 && !host.isShowing(LoginConfirmActivity.class.getName()); i++) {
                shadowOf(camera).invokePreviewCallback(frame);
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(LoginConfirmActivity.class, host.top().getClass());
            // The confirm page says what its button confirms: the login to the cloud.
            assertTrue(host.texts().toString(), host.texts().contains("登录云端"));
            AppHost.tap(clickable(find(host.top().getWindow().getDecorView(), "确认登录")));
            host.run(1000);
            for (int i = 0; i < 100 && !host.isShowing(LoginResultActivity.class.getName()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(LoginResultActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains("扫码登录成功"));
            JSONObject kept = new JSONObject(new String(Files.readAllBytes(code.toPath()), StandardCharsets.UTF_8));
            assertEquals("confirmed", kept.getString("state"));
            assertEquals(AccountInfo2.getInstance().getAccount(), kept.getString("account"));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * 扫一扫 in the data page's header, tapped again after its intro, opens the scanner with no
     * address handed over; its copy button copies the scanner's own address.
     */
    @Test
    @Config(shadows = {ShadowPhoneCamera.class, ShadowQrLibraries.class})
    public void scannerWithoutAddressCopiesItsDefault() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        AppHost host = new AppHost();
        try {
            openSettings(host);
            host.back(1000);
            host.click(R.id.more_data_v2_scan, 2000);
            host.back(1000);
            host.click(R.id.more_data_v2_scan, 2000);
            assertEquals(CodeCaptureActivity.class, host.top().getClass());
            host.click(R.id.tv_scan_copy_url, 500);
            ClipboardManager clipboard = (ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("https://ic.qq.com", String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText()));
        } finally {
            host.close();
        }
    }


    private static Activity openSettings(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (!MiuiJumpUtil.getHomeActivityClass().isInstance(host.top())) {
            host.back(1000);
        }
        Activity home = host.top();
        AppHost.tap(clickable(find(home.getWindow().getDecorView(), "数据管理")));
        host.run(1000);
        return openSettingsFromTop(host);
    }

    private static Activity openSettingsFromTop(AppHost host) {
        host.click(R.id.more_data_v2_setting, 2000);
        assertEquals(SettingActivity.class, host.top().getClass());
        return host.top();
    }

    /** Where the view lies in its window, scrolled out of sight or not. */
    private static Rect bounds(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
    }

    private static View clickable(View view) {
        assertNotNull(view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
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
