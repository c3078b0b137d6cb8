package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.sdk.accesslayer.AccountInfoFactory;
import com.tencent.belnonor.ui.friendmap.FriendMapActivity;
import com.tencent.qqpim.service.background.task.MessageTask;

import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 朋友圈地图: for a logged-in user the screen asks the background service (8198, FriendMapServer
 * in the program's registry) for the map's page; the server has none for it here, so the wait
 * ends in the screen's own error path.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class FriendMapTest {

    @Test
    public void loggedInRequestReachesTheServerAndEndsInTheErrorPath() throws Exception {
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
            // The screen checks the sdk's account, the request carries the app's account.
            AccountInfoFactory.getAccountInfo().setAccount("10001");
            AccountInfoFactory.getAccountInfo().setLoginKey("key");
            AccountInfo2.getInstance().setAccount("10001");
            AccountInfo2.getInstance().setLoginKey("key");
            Activity home = host.top();
            home.startActivity(new Intent(home, FriendMapActivity.class));
            host.run(1000);
            Activity map = host.top();
            assertEquals(FriendMapActivity.class, map.getClass());
            // The wait shows the loading dialog until the answer comes.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertNotNull(loading);

            String expected = "reqest error code " + MessageTask.ERR_NO_REPLY;
            for (int i = 0; i < 150 && !expected.equals(String.valueOf(ShadowToast.getTextOfLatestToast())); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(expected, String.valueOf(ShadowToast.getTextOfLatestToast()));
            assertFalse(loading.isShowing());
        } finally {
            AccountInfo2.getInstance().clear();
            AccountInfoFactory.getAccountInfo().clear();
            host.close();
        }
    }
}
