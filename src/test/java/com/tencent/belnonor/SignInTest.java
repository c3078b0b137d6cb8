package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.ui.LogoutActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import account.AccountInfo2;
import account.login2.UserIdentityProcessor;
import app.ui.util.MiuiJumpUtil;
import crypto.DynamicKey;
import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in from the home screen's "log in to sync" row, answered by the local replacement of the
 * app's server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SignInTest {

    private static final String NUMBER = "13800138000";

    /** A number and a password log in: the login page closes, the data tab and its account page show the account. */
    @Test
    public void phoneLoginShowsAccount() throws Exception {
        phoneWithAndroidId();
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            openPhoneLogin(host);
            typeAndLogIn(host, NUMBER, "secret123");
            for (int i = 0; i < 200 && (host.isShowing(LoginActivity.class.getName()) || !AccountInfo2.getInstance().isLogined()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertFalse(host.isShowing(LoginActivity.class.getName()));
            assertEquals("+86" + NUMBER, AccountInfo2.getInstance().getAccount());
            while (host.top() != home) {
                host.back(1000);
            }
            clickText(host, "数据管理");
            host.run(2000);
            assertTrue(host.texts().toString(), host.texts().contains(home.getString(R.string.my_account)));
            // The space the server gives an account that has not paid.
            assertTrue(host.texts().toString(), host.texts().contains(home.getString(R.string.str_cloud_storage, "5GB")));
            host.click(R.id.data_management_user_name, 2000);
            assertEquals(LogoutActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), String.join("|", host.texts()).contains(NUMBER));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A phone login outlives a new start of the app on the same phone: the data tab names the
     * account, and the sync page's first sync passes its identity step (7042/7039) with the stored
     * login key, so the app holds the sync keys the server sealed for it without a new login.
     */
    @Test
    public void phoneLoginSurvivesRestart() throws Exception {
        phoneWithAndroidId();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            openHome(host);
            openPhoneLogin(host);
            typeAndLogIn(host, NUMBER, "secret123");
            for (int i = 0; i < 200 && (host.isShowing(LoginActivity.class.getName()) || !AccountInfo2.getInstance().isLogined()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(AccountInfo2.getInstance().isLogined());
            host.restart(5000);
            assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
            assertTrue(AccountInfo2.getInstance().isLogined());
            clickText(host, "数据管理");
            host.run(2000);
            assertTrue(host.texts().toString(), host.texts().contains(host.top().getString(R.string.my_account)));
            assertFalse(host.texts().toString(), host.texts().contains(host.top().getString(R.string.click_to_login)));
            host.click(R.id.home_page_tab2, 1000);
            host.click(R.id.sync_btn_icon_block, 3000);
            for (int i = 0; i < 40 && host.top().getClass() != SyncinitActivity.class; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(SyncinitActivity.class, host.top().getClass());
            host.click(R.id.reflow_introduce_next, 1000);
            for (int i = 0; i < 100 && !UserIdentityProcessor.getInstance().isResultOk(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(UserIdentityProcessor.getInstance().isResultOk());
            assertFalse(StringUtil.isBlank(DynamicKey.getT3()));
            assertNotNull(DynamicKey.getKeyR2());
            assertEquals(SyncinitActivity.class, host.top().getClass());
            assertFalse(host.isShowing(LoginActivity.class.getName()));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A login key the server no longer takes: the sync's identity step answers 登录已过期, the expiry
     * page shows the number, and its password and 登录 sign the account in again.
     */
    @Test
    public void expiredLoginSignsInAgainOnTheExpiryPage() throws Exception {
        phoneWithAndroidId();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            openPhoneLogin(host);
            typeAndLogIn(host, NUMBER, "secret123");
            for (int i = 0; i < 200 && (host.isShowing(LoginActivity.class.getName()) || !AccountInfo2.getInstance().isLogined()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            while (host.top() != home) {
                host.back(1000);
            }
            // Keys the server no longer holds, as after a sign-in on another phone.
            AccountInfo2.getInstance().setLoginKey("00000000000000000000000000000000");
            AccountInfo2.getInstance().setLoginRefreshKey2("00000000000000000000000000000000");
            host.click(R.id.home_page_tab2, 1000);
            host.click(R.id.sync_btn_icon_block, 3000);
            for (int i = 0; i < 40 && host.top().getClass() != SyncinitActivity.class && host.top().findViewById(R.id.expire_login_btn) == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            // Where the phone's first sync is still to run, its page comes first.
            if (host.top() instanceof SyncinitActivity) {
                host.click(R.id.reflow_introduce_next, 1000);
            }
            for (int i = 0; i < 100 && host.top().findViewById(R.id.expire_login_btn) == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(LoginActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains("+86" + NUMBER));
            assertEquals(host.top().getString(R.string.password_hint), String.valueOf(((EditText) host.top().findViewById(R.id.password_edittext)).getHint()));
            host.click(R.id.password_edittext, 0);
            ((EditText) host.top().findViewById(R.id.password_edittext)).setText("secret123");
            host.click(R.id.expire_login_btn, 1000);
            for (int i = 0; i < 200 && host.isShowing(LoginActivity.class.getName()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertFalse(host.isShowing(LoginActivity.class.getName()));
            assertFalse("00000000000000000000000000000000".equals(AccountInfo2.getInstance().getLoginKey()));
            assertTrue(AccountInfo2.getInstance().isLogined());
            // The sync goes on with the new key to its result (or, where the first sync is still to
            // run, to that page), before the app closes.
            for (int i = 0; i < 300 && !(host.top() instanceof SyncinitActivity)
                    && findText(home.getWindow().getDecorView(), "同步成功") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.top() + " " + host.texts(), host.top() instanceof SyncinitActivity
                    || findText(home.getWindow().getDecorView(), "同步成功") != null);
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A WeChat login whose key the server no longer takes: the sync's identity step opens the
     * WeChat expiry page, which names the account by the nickname WeChat gave.
     */
    @Test
    public void expiredWechatLoginShowsNickname() throws Exception {
        phoneWithAndroidId();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            openLogin(host);
            host.click(R.id.btn_wechat_login, 1000);
            for (int i = 0; i < 200 && (host.isShowing(LoginActivity.class.getName()) || !AccountInfo2.getInstance().isLogined()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(7, AccountInfo2.getInstance().getAccountType());
            while (host.top() != home) {
                host.back(1000);
            }
            AccountInfo2.getInstance().setLoginKey("00000000000000000000000000000000");
            AccountInfo2.getInstance().setLoginRefreshKey2("00000000000000000000000000000000");
            host.click(R.id.home_page_tab2, 1000);
            host.click(R.id.sync_btn_icon_block, 3000);
            for (int i = 0; i < 40 && host.top().getClass() != SyncinitActivity.class && host.top().findViewById(R.id.expire_nickname) == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            if (host.top() instanceof SyncinitActivity) {
                host.click(R.id.reflow_introduce_next, 1000);
            }
            for (int i = 0; i < 100 && host.top().findViewById(R.id.expire_nickname) == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(LoginActivity.class, host.top().getClass());
            String nickname = AccountInfo2.getInstance().getNickname();
            assertTrue(nickname, nickname.matches("wx_\\w{6}"));
            assertEquals(nickname, String.valueOf(((TextView) host.top().findViewById(R.id.expire_nickname)).getText()));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * With QQ on the phone, its login (QQ's answer, then the server's 7019) completes as a QQ
     * account, and the account page shows its nickname.
     */
    @Test
    public void qqLoginWithQqInstalled() throws Exception {
        phoneWithAndroidId();
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(qq);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            openLogin(host);
            host.click(R.id.btn_qq_login, 1000);
            for (int i = 0; i < 200 && (host.isShowing(LoginActivity.class.getName()) || !AccountInfo2.getInstance().isLogined()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertFalse(host.isShowing(LoginActivity.class.getName()));
            assertEquals(10, AccountInfo2.getInstance().getAccountType());
            assertTrue(AccountInfo2.getInstance().isLogined());
            while (host.top() != home) {
                host.back(1000);
            }
            clickText(host, "数据管理");
            host.run(2000);
            // The account page names the account by the nickname QQ gave (the stand-in's "QQ" and
            // the open id's end).
            host.click(R.id.data_management_user_name, 2000);
            assertEquals(LogoutActivity.class, host.top().getClass());
            String nickname = AccountInfo2.getInstance().getNickname();
            assertTrue(nickname, nickname.matches("QQ\\w{6}"));
            assertTrue(host.texts().toString(), host.texts().contains(nickname));
        } finally {
            AccountInfo2.getInstance().clear();
            AccountInfoFactory.getAccountInfo().clear();
            host.close();
        }
    }

    /**
     * A new number registers from the phone login page: the server texts it a code, a wrong code
     * is refused, and the texted one opens the account, which is then signed in.
     */
    @Test
    public void registrationTakesTheTextedCode() throws Exception {
        phoneWithAndroidId();
        AppHost host = new AppHost();
        try {
            openHome(host);
            openPhoneLogin(host);
            host.click(R.id.register_link2, 2000);
            host.click(R.id.reg_mobile_input, 0);
            ((EditText) host.top().findViewById(R.id.reg_mobile_input)).setText("13800138090");
            host.click(R.id.reg_agree_checkbox, 250);
            host.click(R.id.reg_mobile_next, 1000);
            // The bar's back arrow returns to the number page.
            host.click(R.id.left_edge_image_relative, 1000);
            host.click(R.id.reg_mobile_next, 1000);
            host.click(R.id.reg_pwd_input, 0);
            ((EditText) host.top().findViewById(R.id.reg_pwd_input)).setText("secret123");
            host.click(R.id.reg_pwd_confirm_input, 0);
            ((EditText) host.top().findViewById(R.id.reg_pwd_confirm_input)).setText("secret123");
            host.click(R.id.reg_pwd_next, 1000);
            File sms = new File(host.server.getDataDir(), "sms/+8613800138090.txt");
            for (int i = 0; i < 100 && !sms.isFile(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            String message = Files.readAllLines(sms.toPath(), StandardCharsets.UTF_8).get(0);
            String code = message.substring(message.indexOf("验证码") + 3, message.indexOf("验证码") + 7);
            EditText input = host.top().findViewById(R.id.code_input);
            host.click(R.id.code_input, 0);
            input.setText(code.equals("0000") ? "1111" : "0000");
            host.click(R.id.submit_button, 1000);
            String refused = host.top().getString(R.string.verify_failed);
            for (int i = 0; i < 100 && !refused.equals(ShadowToast.getTextOfLatestToast()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(refused, ShadowToast.getTextOfLatestToast());
            assertFalse(AccountInfo2.getInstance().isLogined());
            input.setText(code);
            host.click(R.id.submit_button, 1000);
            for (int i = 0; i < 200 && !AccountInfo2.getInstance().isLogined(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals("+8613800138090", AccountInfo2.getInstance().getAccount());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** The password page made anew by the system still registers the number typed before. */
    @Test
    public void registrationKeepsTheNumberOverRecreation() throws Exception {
        phoneWithAndroidId();
        AppHost host = new AppHost();
        try {
            openHome(host);
            openPhoneLogin(host);
            host.click(R.id.register_link2, 2000);
            host.click(R.id.reg_mobile_input, 0);
            ((EditText) host.top().findViewById(R.id.reg_mobile_input)).setText("13800138091");
            host.click(R.id.reg_agree_checkbox, 250);
            host.click(R.id.reg_mobile_next, 1000);
            // The system saves the page and makes it anew from what it saved.
            Bundle saved = new Bundle();
            InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(host.top(), saved);
            Activity again = Robolectric.buildActivity(host.top().getClass(), host.top().getIntent()).setup(saved).get();
            ((EditText) again.findViewById(R.id.reg_pwd_input)).setText("secret123");
            ((EditText) again.findViewById(R.id.reg_pwd_confirm_input)).setText("secret123");
            AppHost.tap(again.findViewById(R.id.reg_pwd_next));
            File sms = new File(host.server.getDataDir(), "sms/+8613800138091.txt");
            for (int i = 0; i < 100 && !sms.isFile(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(sms.isFile());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** A blank password is the app's own check: its message shows and nobody is logged in. */
    @Test
    public void blankPasswordShowsAppMessage() throws Exception {
        phoneWithAndroidId();
        AppHost host = new AppHost();
        try {
            openHome(host);
            openPhoneLogin(host);
            typeAndLogIn(host, NUMBER, "      ");
            assertEquals("密码格式不正确", ShadowToast.getTextOfLatestToast());
            assertEquals(LoginActivity.class, host.top().getClass());
            assertFalse(AccountInfo2.getInstance().isLogined());
        } finally {
            AccountInfo2.getInstance().clear();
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

    /** The row's login, the agreement ticked, then the phone number page. */
    private static void openPhoneLogin(AppHost host) {
        openLogin(host);
        host.click(R.id.btn_login_by_phone, 2000);
    }

    /** The row's login page with the agreement ticked. */
    private static void openLogin(AppHost host) {
        View row = findText(host.top().getWindow().getDecorView(), host.top().getString(R.string.new_sync_main_info_login));
        assertNotNull(host.texts().toString(), row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        AppHost.tap(row);
        host.run(3000);
        assertEquals(LoginActivity.class, host.top().getClass());
        host.click(R.id.check_agree, 250);
    }

    private static void typeAndLogIn(AppHost host, String number, String password) {
        host.click(R.id.username_edittext, 0);
        ((EditText) host.top().findViewById(R.id.username_edittext)).setText(number);
        host.click(R.id.password_edittext, 0);
        ((EditText) host.top().findViewById(R.id.password_edittext)).setText(password);
        host.click(R.id.login_btn, 1000);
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

    /** A phone since Android 10 has an Android ID (Robolectric's has none); the login key is sealed with it. */
    private static void phoneWithAndroidId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a6");
    }
}
