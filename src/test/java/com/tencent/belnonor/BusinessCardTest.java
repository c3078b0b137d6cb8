package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioAuthActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioMainActivity;

import account.AccountInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 微信名片, signed in: its pages come from servers that cannot be had here, so each entry ends as
 * its code handles that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h3000dp-xhdpi")
public class BusinessCardTest {

    /** 全部工具 › 微信名片 opens its web page (the page itself is the server's). */
    @Test
    public void toolOpensItsWebPage() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138094");
            ContactTools.openAllTools(host, 2000);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "微信名片");
            host.run(2000);
            assertEquals(BelnoNorWebViewActivity.class, host.top().getClass());
            WebView page = host.top().findViewById(R.id.result_wap);
            assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().startsWith("https://"));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * 通讯录 › 微信名片: WeChat's authorization (its app on the phone answers), then the card page,
     * which without the card server asks for the authorization again.
     */
    @Test
    public void contactToolsRowAuthorizesThenEndsWithoutTheCardServer() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138104");
            ContactTools.openContactTools(host, home);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "微信名片");
            host.run(1000);
            assertEquals(JalteRioAuthActivity.class, host.top().getClass());
            host.click(R.id.cardass_button, 1000);
            ContactTools.waitUntil(host, () -> host.history.contains(JalteRioMainActivity.class.getName())
                    && host.top() instanceof JalteRioAuthActivity);
            assertTrue(host.history.toString(), host.history.contains(JalteRioMainActivity.class.getName()));
            assertEquals(JalteRioAuthActivity.class, host.top().getClass());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }
}
