package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.belnonor.ui.BindMobileActivity;
import com.tencent.belnonor.ui.SettingActivity;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectSettingActivity;
import com.tencent.belnonor.ui.securtauthorization.SecurityProtectVerifyCodeActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import account.AccountInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * 设置 › 安全保护 of a signed-in account, on the local replacement of the app's server: a number
 * is bound with the code the server sent to it by text message; a wrong code is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class AccountProtectionTest {

    @Test
    public void numberBindsWithTheCodeSentToIt() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138031");
            clickText(host, "数据管理");
            host.run(1000);
            host.click(R.id.more_data_v2_setting, 2000);
            assertEquals(SettingActivity.class, host.top().getClass());
            clickText(host, "安全保护");
            waitFor(host, SecurityProtectSettingActivity.class);
            host.click(R.id.button_security_open, 2000);
            assertEquals(BindMobileActivity.class, host.top().getClass());
            ((EditText) host.top().findViewById(R.id.et_bind_mobile_account)).setText("13900139001");
            host.click(R.id.btn_bind_mobile_next, 2000);
            assertEquals(SecurityProtectVerifyCodeActivity.class, host.top().getClass());
            // The page asks the server to send the number a code; its text message, as the phone
            // receives it.
            File sms = new File(host.server.getDataDir(), "sms/+8613900139001.txt");
            for (int i = 0; i < 100 && !sms.isFile(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            List<String> messages = Files.readAllLines(sms.toPath(), StandardCharsets.UTF_8);
            String message = messages.get(messages.size() - 1);
            String code = message.substring(message.indexOf("验证码") + 3, message.indexOf("验证码") + 7);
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
            refused.dismiss();
            ((EditText) verify.findViewById(R.id.EditText_security_protect_verity_code)).setText(code);
            host.click(R.id.btn_security_protect_finish, 1000);
            String bound = verify.getString(R.string.str_security_binded_tips, "+8613900139001");
            for (int i = 0; i < 100 && !host.texts().contains(bound); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(SecurityProtectSettingActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains(bound));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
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
