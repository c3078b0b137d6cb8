package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import app.ui.util.MiuiJumpUtil;
import prefs.SharedPrefsSettings;
import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    /** Once the app has started, the screen going off starts its record of the background period. */
    @Test
    public void screenOffStartsBackgroundPeriod() throws Exception {
        AppHost host = new AppHost();
        try {
            host.start(5000);
            assertEquals(0L, SharedPrefsSettings.getInstance().getLong("BACKGROUND_START_TIME", 0L));

            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            host.run(250);

            assertTrue("screen-off not seen",
                    SharedPrefsSettings.getInstance().getLong("BACKGROUND_START_TIME", 0L) > 0L);
        } finally {
            host.close();
        }
    }
}
