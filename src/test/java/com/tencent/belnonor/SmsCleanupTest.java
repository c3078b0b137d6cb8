package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.smscleanup.SmsCleanupFragmentActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 清理中心 > 短信清理: after the one-time notice the messages are scanned; with none the selection
 * shows nothing to clean and says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SmsCleanupTest {

    @Test
    public void scanOfNoMessagesFindsNothingToClean() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            if (!MiuiJumpUtil.getHomeActivityClass().isInstance(host.top())) {
                host.top().onBackPressed();
                host.run(1000);
            }
            Activity home = host.top();
            click(home.getWindow().getDecorView(), "数据管理");
            host.run(1000);
            click(home.getWindow().getDecorView(), "清理中心");
            host.run(2000);
            host.click(R.id.btn_sms_clean, 2000);
            Activity sms = host.top();
            assertEquals(SmsCleanupFragmentActivity.class, sms.getClass());
            click(sms.getWindow().getDecorView(), "确定");
            host.run(3000);
            // The messages are scanned on a background thread.
            for (int i = 0; i < 100 && find(sms.getWindow().getDecorView(), "已选 0 / 0 条") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertNotNull(find(sms.getWindow().getDecorView(), "已选 0 / 0 条"));
            // The read-SMS check before the toast runs on a background thread.
            for (int i = 0; i < 100 && !ShadowToast.showedToast("没有需要清理的内容"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(ShadowToast.showedToast("没有需要清理的内容"));
        } finally {
            host.close();
        }
    }

    private static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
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
