package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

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
 * The phone login page's country-code button opens the country list; the picked country's code
 * goes with the number into the login.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class LoginCountryCodeTest {

    private static final String NUMBER = "13800138001";

    @Test
    public void pickedCountryCodeLogsIn() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a7");
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            tapText(host, home.getWindow().getDecorView(), home.getString(R.string.new_sync_main_info_login));
            host.run(3000);
            assertEquals(LoginActivity.class, host.top().getClass());
            AppHost.tap(host.top().findViewById(R.id.check_agree));
            host.click(R.id.btn_login_by_phone, 2000);
            View button = host.top().findViewById(R.id.area_select_btn);
            assertTrue(AppHost.tap(button.findViewById(R.id.btn_layout)));
            host.run(1000);
            Dialog list = ShadowDialog.getLatestDialog();
            assertNotNull(list);
            assertTrue(list.isShowing());
            tapText(host, list.getWindow().getDecorView(), "中国联通(+86)");
            host.run(1000);
            assertFalse(list.isShowing());
            assertEquals("中国联通(+86)", ((TextView) button.findViewById(R.id.tv_country_code)).getText().toString());
            ((EditText) host.top().findViewById(R.id.username_edittext)).setText(NUMBER);
            ((EditText) host.top().findViewById(R.id.password_edittext)).setText("secret123");
            host.click(R.id.login_btn, 1000);
            for (int i = 0; i < 200 && (host.isShowing(LoginActivity.class.getName()) || !AccountInfo2.getInstance().isLogined()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals("+86" + NUMBER, AccountInfo2.getInstance().getAccount());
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
        return host.top();
    }

    private static void tapText(AppHost host, View root, String text) {
        View view = findText(root, text);
        assertNotNull(host.texts().toString(), view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertTrue(AppHost.tap(view));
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
