package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.vipcenter.VIPCenterActivity;

import app.ui.util.MiuiJumpUtil;
import login.ui.LoginActivity;
import storage.TipType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The VIP tag of the data-management header opens the VIP centre as for a member without VIP;
 * buying there first asks for an account.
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

    private static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no entry " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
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
