package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.AboutActivity;
import com.tencent.belnonor.ui.SettingActivity;

import app.ui.util.MiuiJumpUtil;
import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The drawer's page of the classic main screen, on the home screen its 数据管理 tab: its settings
 * entry opens the settings, whose about entry opens the about page and whose feedback entry first
 * asks a guest to log in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class DrawerTest {

    @Test
    public void drawerOpensSettingsAboutAndFeedback() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            ContactTools.clickText(host, home.getWindow().getDecorView(), "数据管理");
            host.run(1000);
            host.click(R.id.more_data_v2_setting, 2000);
            assertEquals(SettingActivity.class, host.top().getClass());
            host.click(R.id.sync_about, 2000);
            assertEquals(AboutActivity.class, host.top().getClass());
            host.back(500);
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
            host.back(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        return host.top();
    }
}
