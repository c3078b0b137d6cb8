package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.rcmtransfer.RcmTransferFragmentActivity;

import app.ui.util.MiuiJumpUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Phone migration: starting the transfer app's download on a mobile network asks first, and
 * choosing to wait for Wi-Fi queues the download and says so on the button.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class RcmTransferTest {

    @Test
    public void startWaitsForWifiOnMobileNetwork() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            clickText(home, "数据管理");
            host.run(1000);
            clickText(home, "手机迁移");
            host.run(2000);
            Activity transfer = host.top();
            assertEquals(RcmTransferFragmentActivity.class, transfer.getClass());
            host.click(R.id.rcm_transfer_downloadbutton, 3000);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            clickText(ask.getWindow().getDecorView(), "等待WiFi");
            host.run(2000);
            while (host.top() != transfer) {
                host.back(500);
            }
            assertEquals("等待WiFi", String.valueOf(((TextView) transfer.findViewById(R.id.rcm_transfer_downloadbutton)).getText()));
        } finally {
            host.close();
        }
    }

    /**
     * 全部工具 › 手机迁移 without the transfer app: the app the server publishes under its package
     * downloads from the server at once and goes to the phone's installer; installed, it opens
     * from the page.
     */
    @Test
    public void downloadsTheTransferAppFromTheServer() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        AppHost host = new AppHost();
        try {
            File apks = new File(host.server.getDataDir(), "apks");
            apks.mkdirs();
            ContactTools.apk(new File(apks, "transfer.apk"), "com.tencent.transfer", 30, "3.0", 2 * 1048576);
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "apps.json").toPath(), ("[{\"name\":\"换机助手\",\"developer\":\"换机科技\",\"package\":\"com.tencent.transfer\",\"version\":\"3.0\","
                    + "\"versionCode\":30,\"size\":2097152,\"summary\":\"换机\",\"url\":\"http://" + host.server.getAddress() + "/apks/transfer.apk\"}]")
                    .getBytes(StandardCharsets.UTF_8));
            openHome(host);
            ContactTools.openAllTools(host, 2000);
            clickText(host.top(), "手机迁移");
            host.run(2000);
            Activity page = host.top();
            assertEquals(RcmTransferFragmentActivity.class, page.getClass());
            TextView maker = page.findViewById(R.id.app_info_manu);
            ContactTools.waitUntil(host, () -> maker.getText().length() > 0);
            assertEquals("换机科技", String.valueOf(maker.getText()));
            // Off Wi-Fi the app asks first, with the size the server gives.
            host.click(R.id.rcm_transfer_downloadbutton, 3000);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即下载（2.0MB）");
            host.run(2000);
            // Past the guide to automatic installs, the installer comes from the server; the
            // button then hands it to the phone's installer, which installs it on the user's yes.
            host.click(R.id.accessibility_install_guide_close, 2000);
            TextView button = page.findViewById(R.id.rcm_transfer_downloadbutton);
            ContactTools.waitUntil(host, () -> "完成".contentEquals(button.getText()));
            shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
            host.installer = true;
            AppHost.tap(button);
            host.answerSystem(true, 1000);
            // The automatic-install helper is told the package the tap installs.
            Intent helper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            while (!"ACTION_BEGIN_INSTALL".equals(helper.getAction())) {
                helper = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            }
            assertEquals("com.tencent.transfer", helper.getStringExtra("PACKAGE_NAME"));
            // Installed, the page's 下载提醒 › 确定 opens the transfer app.
            ContactTools.waitUntil(host, () -> host.top() == page && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
            assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "即将打开 换机助手"));
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            host.run(1000);
            assertEquals(new ComponentName("com.tencent.transfer", "com.tencent.transfer.Main"), host.outside.get(host.outside.size() - 1).getComponent());
        } finally {
            host.close();
        }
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

    private static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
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
