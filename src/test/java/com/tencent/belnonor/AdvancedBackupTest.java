package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.obterel.v3.advbk.AdvancedBackupActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Advanced backup from the data-management tab: a user who is not logged in is asked to log in
 * first; leaving the login keeps the advanced backup screen without its backup lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class AdvancedBackupTest {

    @Test
    public void advancedBackupAsksForLoginFirst() throws Exception {
        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            host.back(1000);
            Activity home = host.top();
            clickText(home, "数据管理");
            host.run(1000);
            clickText(home, "高级备份");
            host.run(2000);
            assertEquals(LoginActivity.class, host.top().getClass());
            assertTrue(host.isShowing(AdvancedBackupActivity.class.getName()));
            host.back(1000);
            assertEquals(AdvancedBackupActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), !host.texts().contains("待备份"));
        } finally {
            host.close();
        }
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
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
