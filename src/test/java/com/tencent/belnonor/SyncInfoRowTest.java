package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import app.ui.util.MiuiJumpUtil;
import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The sync information row under the sync button of the home screen's sync page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SyncInfoRowTest {

    /** Logged out, a tap on the row's "log in to sync" line offers the login. */
    @Test
    public void rowOffersLogin() throws Exception {
        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
                host.back(1000);
            }
            View line = findText(host.top().getWindow().getDecorView(), host.top().getString(R.string.new_sync_main_info_login));
            assertNotNull(line);
            while (!line.hasOnClickListeners()) {
                line = (View) line.getParent();
            }
            AppHost.tap(line);
            host.run(3000);
            assertEquals(LoginActivity.class, host.top().getClass());
        } finally {
            host.close();
        }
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
