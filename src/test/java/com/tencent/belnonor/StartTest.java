package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import app.ui.util.MiuiJumpUtil;
import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start: from the launcher the app asks for privacy consent, and once the user accepts it in
 * the consent dialog and leaves the login offered on the first run, its home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class StartTest {

    @Test
    public void launcherReachesHomeScreenAfterConsent() throws Exception {
        AppHost host = new AppHost();
        try {
            host.start(5000);
            assertEquals("consent asked: " + host.history, PrivacyDialogActivity.class, host.top().getClass());
            assertFalse(PrivacyDialogActivity.hasAllowed());

            host.click(R.id.privacy_confirm, 3000);

            assertTrue(PrivacyDialogActivity.hasAllowed());
            String home = MiuiJumpUtil.getHomeActivityClass().getName();
            assertTrue("home opened: " + host.history, host.isShowing(home));
            // The first run offers the login above the home screen; the user goes back from it.
            assertEquals(LoginActivity.class, host.top().getClass());
            host.back(1000);
            assertEquals(home, host.top().getClass().getName());
        } finally {
            host.close();
        }
    }
}
