package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.belnonor.ui.BindMobileActivity;
import com.tencent.belnonor.ui.SettingActivity;
import com.tencent.belnonor.ui.securtauthorization.NewIdentityVerifyActivity;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectVerifyCodeActivity;
import com.tencent.belnonor.ui.securtauthorization.WechatAuthActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import account.AccountInfo2;
import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * 设置 › 安全保护 of a signed-in account, on the local replacement of the app's server: a number
 * is bound with the code the server sent to it by text message (a wrong code is refused), changed
 * for another with the code sent to the new one, and unbound; the server's store follows, and the
 * account stays signed in. A phone account checks the user by a code sent to the bound number, a
 * QQ account by a QQ sign-in, a WeChat account by a WeChat authorisation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class AccountProtectionTest {

    @Test
    public void phoneAccountBindsChangesAndUnbindsItsNumber() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138031");
            openProtection(host);
            host.click(R.id.button_security_open, 2000);
            assertEquals(BindMobileActivity.class, host.top().getClass());
            enterNumber(host, "13900139001");
            String code = code(host, "+8613900139001", 0);
            Activity verify = host.top();
            ((EditText) verify.findViewById(R.id.EditText_security_protect_verity_code)).setText(code.equals("0000") ? "1111" : "0000");
            host.click(R.id.btn_security_protect_finish, 1000);
            Dialog refused = ShadowDialog.getLatestDialog();
            for (int i = 0; i < 100 && (refused == null || findText(refused.getWindow().getDecorView(), verify.getString(R.string.str_verycode_error)) == null); i++) {
                Thread.sleep(100);
                host.run(250);
                refused = ShadowDialog.getLatestDialog();
            }
            assertNotNull(findText(refused.getWindow().getDecorView(), verify.getString(R.string.str_verycode_error)));
            AppHost.tap(findText(refused.getWindow().getDecorView(), verify.getString(R.string.str_OK)));
            host.run(250);
            assertFalse(refused.isShowing());
            finishWithCode(host, code, verify.getString(R.string.str_security_binded_tips, "+8613900139001"));
            assertEquals("+8613900139001", serverNumber(host));
            changeAndUnbind(host);
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    @Test
    public void qqAccountChangesAndUnbindsItsNumber() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a7");
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            clickText(host, home.getString(R.string.new_sync_main_info_login));
            host.run(3000);
            host.click(R.id.check_agree, 500);
            host.click(R.id.btn_qq_login, 1000);
            for (int i = 0; i < 200 && (host.isShowing(LoginActivity.class.getName()) || !AccountInfo2.getInstance().isLogined()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(10, AccountInfo2.getInstance().getAccountType());
            while (host.top() != home) {
                host.back(1000);
            }
            openProtection(host);
            host.click(R.id.button_security_open, 2000);
            enterNumber(host, "13900139001");
            finishWithCode(host, code(host, "+8613900139001", 0), home.getString(R.string.str_security_binded_tips, "+8613900139001"));
            changeAndUnbind(host);
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    @Test
    public void wechatAccountChangesAndUnbindsItsNumber() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a8");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            clickText(host, home.getString(R.string.new_sync_main_info_login));
            host.run(3000);
            host.click(R.id.check_agree, 500);
            host.click(R.id.btn_wechat_login, 1000);
            for (int i = 0; i < 200 && (host.isShowing(LoginActivity.class.getName()) || !AccountInfo2.getInstance().isLogined()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(7, AccountInfo2.getInstance().getAccountType());
            while (host.top() != home) {
                host.back(1000);
            }
            openProtection(host);
            host.click(R.id.button_security_open, 2000);
            enterNumber(host, "13900139001");
            finishWithCode(host, code(host, "+8613900139001", 0), home.getString(R.string.str_security_binded_tips, "+8613900139001"));
            changeAndUnbind(host);
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * The code page reads the code from the phone's text messages by itself: a message that ends
     * with its code fills the page in, and the number is bound without the user typing the code.
     */
    @Test
    public void codeAtTheEndOfATextIsFilledIn() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a9");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138032");
            openProtection(host);
            host.click(R.id.button_security_open, 2000);
            enterNumber(host, "13900139001");
            String code = code(host, "+8613900139001", 0);
            EditText field = host.top().findViewById(R.id.EditText_security_protect_verity_code);
            SmsCleanupTest.addSms(RuntimeEnvironment.getApplication().getContentResolver(), "10690000",
                    "示例网络验证码" + code, System.currentTimeMillis());
            String shown = home.getString(R.string.str_security_binded_tips, "+8613900139001");
            for (int i = 0; i < 100 && !host.texts().contains(shown); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(code, String.valueOf(field.getText()));
            assertTrue(host.texts().toString(), host.texts().contains(shown));
            assertEquals("+8613900139001", serverNumber(host));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * From the page that shows +8613900139001 bound: 更换手机号 to +8613900139002 (after the
     * user's check), then 解除绑定; the server holds each, and the account is still signed in.
     */
    private static void changeAndUnbind(AppHost host) throws Exception {
        boolean qq = AccountInfo2.getInstance().getAccountType() == 10;
        boolean wechat = AccountInfo2.getInstance().getAccountType() == 7;
        // The page of the result: its OK goes back to the protection page.
        host.click(R.id.btn_security_protect_ok, 1000);
        assertEquals(SecurityProtectSettingActivity.class, host.top().getClass());
        host.click(R.id.btn_security_mdfbind, 2000);
        if (qq) {
            checkByQq(host);
        } else if (wechat) {
            checkByWechat(host);
        }
        waitFor(host, BindMobileActivity.class);
        enterNumber(host, "13900139002");
        finishWithCode(host, codeAgain(host, "+8613900139002"), host.top().getString(R.string.str_security_binded_tips, "+8613900139002"));
        assertEquals("+8613900139002", serverNumber(host));
        host.click(R.id.btn_security_protect_ok, 1000);
        host.click(R.id.btn_security_unbind, 2000);
        if (qq) {
            checkByQq(host);
        } else if (wechat) {
            checkByWechat(host);
        } else {
            assertEquals(SecurityProtectVerifyCodeActivity.class, host.top().getClass());
            finishWithCode(host, codeAgain(host, "+8613900139002"), host.top().getString(R.string.str_security_bind_tips));
        }
        for (int i = 0; i < 100 && !"".equals(serverNumber(host)); i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertEquals("", serverNumber(host));
        assertTrue(AccountInfo2.getInstance().isLogined());
        // Signed in still: the account's page opens again, with no number bound.
        while (host.isShowing(SecurityProtectSettingActivity.class.getName())) {
            host.back(1000);
        }
        clickText(host, "安全保护");
        waitFor(host, SecurityProtectSettingActivity.class);
        assertTrue(host.texts().toString(), host.texts().contains(host.top().getString(R.string.str_security_protect_switch)));
    }

    /** The identity check of a QQ account: the user taps 验证 and agrees in QQ. */
    private static void checkByQq(AppHost host) throws Exception {
        assertEquals(NewIdentityVerifyActivity.class, host.top().getClass());
        host.click(R.id.verify_btn, 1000);
        // The QQ sign-in page the check opens closes after the check's page.
        for (int i = 0; i < 100 && (host.isShowing(NewIdentityVerifyActivity.class.getName())
                || host.isShowing("login.ui.OpenQQLoginUIComponent")); i++) {
            Thread.sleep(100);
            host.run(250);
        }
    }

    /** The identity check of a WeChat account: the user taps 点击授权 and agrees in WeChat. */
    private static void checkByWechat(AppHost host) throws Exception {
        assertEquals(WechatAuthActivity.class, host.top().getClass());
        host.click(R.id.auth, 1000);
        for (int i = 0; i < 100 && host.isShowing(WechatAuthActivity.class.getName()); i++) {
            Thread.sleep(100);
            host.run(250);
        }
    }

    private static void openProtection(AppHost host) throws InterruptedException {
        clickText(host, "数据管理");
        host.run(1000);
        host.click(R.id.more_data_v2_setting, 2000);
        assertEquals(SettingActivity.class, host.top().getClass());
        clickText(host, "安全保护");
        waitFor(host, SecurityProtectSettingActivity.class);
    }

    /** Types the number on the bind page and goes on to the code page. */
    private static void enterNumber(AppHost host, String number) {
        ((EditText) host.top().findViewById(R.id.et_bind_mobile_account)).setText(number);
        host.click(R.id.btn_bind_mobile_next, 2000);
        assertEquals(SecurityProtectVerifyCodeActivity.class, host.top().getClass());
    }

    /**
     * On the code page, soon after the last code: the page sends none by itself (one each 30 s), so
     * the user waits for its countdown and asks again; the code then texted to the number.
     */
    private static String codeAgain(AppHost host, String number) throws Exception {
        host.run(61000);
        int before = messages(host, number).size();
        host.click(R.id.btn_security_protect_verity_send_sms, 1000);
        return code(host, number, before);
    }

    /** The code in the message the server texted the number after the first before ones. */
    private static String code(AppHost host, String number, int before) throws Exception {
        for (int i = 0; i < 100 && messages(host, number).size() <= before; i++) {
            Thread.sleep(100);
            host.run(250);
        }
        List<String> messages = messages(host, number);
        String message = messages.get(messages.size() - 1);
        return message.substring(message.indexOf("验证码") + 3, message.indexOf("验证码") + 7);
    }

    /** The text messages the server sent the number, as the phone receives them. */
    private static List<String> messages(AppHost host, String number) throws Exception {
        File sms = new File(host.server.getDataDir(), "sms/" + number + ".txt");
        return sms.isFile() ? Files.readAllLines(sms.toPath(), StandardCharsets.UTF_8) : List.of();
    }

    /** Types the code on the code page and finishes; the protection page then shows the text. */
    private static void finishWithCode(AppHost host, String code, String shown) throws InterruptedException {
        ((EditText) host.top().findViewById(R.id.EditText_security_protect_verity_code)).setText(code);
        host.click(R.id.btn_security_protect_finish, 1000);
        for (int i = 0; i < 100 && !host.texts().contains(shown); i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertEquals(SecurityProtectSettingActivity.class, host.top().getClass());
        assertTrue(host.texts().toString(), host.texts().contains(shown));
    }

    /** The number the server's store holds bound to the signed-in account ("" when none). */
    private static String serverNumber(AppHost host) throws Exception {
        File kept = new File(host.server.getDataDir(), "security/" + AccountInfo2.getInstance().getAccount().replaceAll("[^0-9A-Za-z_+-]", "_") + ".txt");
        return new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8);
    }

    private static void waitFor(AppHost host, Class<?> type) throws InterruptedException {
        for (int i = 0; i < 100 && host.top().getClass() != type; i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertEquals(type, host.top().getClass());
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
