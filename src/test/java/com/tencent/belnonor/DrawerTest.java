package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.AboutActivity;
import com.tencent.belnonor.ui.MainUI3;
import com.tencent.belnonor.ui.MoreDataSyncActivityV2;
import com.tencent.belnonor.ui.SettingActivity;

import androidx.fragment.app.FragmentActivity;

import app.ui.util.MiuiJumpUtil;
import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The drawer of the classic main screen: its settings entry opens the settings, whose about entry
 * opens the about page and whose feedback entry first asks a guest to log in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class DrawerTest {

    @Test
    public void drawerOpensSettingsAboutAndFeedback() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            home.startActivity(new Intent(home, MainUI3.class).putExtra("page", 0));
            host.run(3000);
            Activity main = host.top();
            assertEquals(MainUI3.class, main.getClass());
            assertTrue(((FragmentActivity) main).getSupportFragmentManager()
                    .findFragmentById(R.id.fragment_drawer) instanceof MoreDataSyncActivityV2);
            host.click(R.id.more_data_v2_setting, 2000);
            assertEquals(SettingActivity.class, host.top().getClass());
            host.click(R.id.sync_about, 2000);
            assertEquals(AboutActivity.class, host.top().getClass());
            host.top().finish();
            host.run(500);
            host.click(R.id.sync_feedback, 2000);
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
}
