package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.midas.api.APMidasPayAPI;
import com.tencent.midas.api.APMidasResponse;
import com.tencent.vipcenter.PaySuccessDialog;
import com.tencent.vipcenter.VIPCenterActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import account.AccountInfo2;

import app.ui.util.MiuiJumpUtil;
import login.ui.LoginActivity;
import storage.TipType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The VIP tag of the data-management header opens the VIP centre as for a member without VIP;
 * buying there first asks for an account. Signed in, the centre sells the server's products.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class VipCenterTest {

    @Test
    public void vipTagOpensTheCentreAndBuyingAsksForLogin() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            clickText(home, "数据管理");
            host.run(1000);
            host.click(R.id.iv_vip_tag, 2000);
            Activity vip = host.top();
            assertEquals(VIPCenterActivity.class, vip.getClass());
            // Billing answers "unpaid": the tag counts the user as not VIP.
            assertEquals(TipType.DATA_FRAGMENT_ICON_NORMAL.toInt(), vip.getIntent().getIntExtra("OpenVipFromSource", -1));
            // The centre's cards are loaded on a background thread.
            for (int i = 0; i < 100 && findText(vip.getWindow().getDecorView(), "开通会员，享受更多权益") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            clickText(vip, "开通会员，享受更多权益");
            host.run(2000);
            assertEquals(LoginActivity.class, host.top().getClass());
        } finally {
            host.close();
        }
    }

    /**
     * Signed in (QQ, through the login page), the centre lists the products the server sells and
     * shows the space the server gives; 确定 on a product goes to billing, which answers unpaid.
     */
    @Test
    public void productsAreListedAndBuyingEndsUnpaid() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        AppHost host = new AppHost();
        try {
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "vip_products.json").toPath(), ("[{\"name\":\"包月\",\"month\":1,\"price\":15,\"old_price\":20,\"is_default\":1,\"rank\":1},"
                    + "{\"name\":\"包年\",\"month\":12,\"price\":150,\"old_price\":240,\"rank\":2}]").getBytes(StandardCharsets.UTF_8));
            Activity home = openHome(host);
            clickText(home, home.getString(R.string.new_sync_main_info_login));
            host.run(3000);
            host.click(R.id.check_agree, 250);
            host.click(R.id.btn_qq_login, 1000);
            for (int i = 0; i < 200 && (host.isShowing(LoginActivity.class.getName()) || !AccountInfo2.getInstance().isLogined()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            while (host.top() != home) {
                host.back(1000);
            }
            clickText(home, "数据管理");
            host.run(2000);
            clickText(home, "会员中心");
            host.run(2000);
            Activity vip = host.top();
            assertEquals(VIPCenterActivity.class, vip.getClass());
            for (int i = 0; i < 100 && findText(vip.getWindow().getDecorView(), "包年") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertNotNull(findText(vip.getWindow().getDecorView(), "包月"));
            assertNotNull(findText(vip.getWindow().getDecorView(), "包年"));
            // The space the storage command gives an account that has not paid.
            assertNotNull(host.texts().toString(), findText(vip.getWindow().getDecorView(), vip.getString(R.string.header_storage, "5GB")));
            AppHost.tap(vip.findViewById(R.id.agreement_checkbox));
            AppHost.tap(vip.findViewById(R.id.btn_layout));
            for (int i = 0; i < 40; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertFalse(thanked());
            assertNotNull(findText(vip.getWindow().getDecorView(), vip.getString(R.string.header_not_vip)));
            // What billing answers is what decides: answered paid (this test's own call), 确定
            // ends in the centre's thanks.
            APMidasResponse paid = new APMidasResponse();
            paid.resultCode = 0;
            paid.payState = 0;
            APMidasPayAPI.setResponseForTest(paid);
            CheckBox agreed = vip.findViewById(R.id.agreement_checkbox);
            if (!agreed.isChecked()) {
                AppHost.tap(agreed);
            }
            AppHost.tap(vip.findViewById(R.id.btn_layout));
            for (int i = 0; i < 100 && !thanked(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(thanked());
        } finally {
            APMidasPayAPI.setResponseForTest(null);
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** Whether the centre's thanks for a payment was shown. */
    private static boolean thanked() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof PaySuccessDialog) {
                return true;
            }
        }
        return false;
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
