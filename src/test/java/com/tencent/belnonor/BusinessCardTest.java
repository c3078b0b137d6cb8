package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.webkit.WebView;

import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioAuthActivity;
import com.tencent.belnonor.ui.jalterio.JalteRioMainActivity;
import com.tencent.belnonor.wxapi.WeChatConfig;

import account.AccountInfo2;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * 微信名片, signed in: its pages come from servers that cannot be had here, so each entry ends as
 * its code handles that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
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
     * 通讯录 › 微信名片: without WeChat on the phone the authorization asks for it; with WeChat the
     * user agrees, the card server opens a session and the card page shows the user's card group
     * from the server; 全部保存 puts its cards on the phone.
     */
    @Test
    public void contactToolsRowAuthorizesThenSavesTheCards() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            // The WeChat user of this phone, as the sign-in stand-in names him to the app.
            StringBuilder openId = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((WeChatConfig.getAppId() + ":5e1f00a2c3d4b5a6").getBytes(StandardCharsets.UTF_8))) {
                openId.append(String.format("%02X", b & 0xff));
            }
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "wechat_cards.json").toPath(), ("[" + card(openId, "读书会", true, "吴九", "13800000091") + ","
                    + card(openId, "读书会", false, "郑十", "13800000101") + "," + card("0A1B2C", "球队", false, "冯一", "13800000111") + "]")
                    .getBytes(StandardCharsets.UTF_8));
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138104");
            ContactTools.openContactTools(host, home);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "微信名片");
            host.run(1000);
            assertEquals(JalteRioAuthActivity.class, host.top().getClass());
            host.click(R.id.cardass_button, 1000);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = "com.tencent.mm";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
            host.click(R.id.cardass_button, 1000);
            ContactTools.waitUntil(host, () -> host.top() instanceof JalteRioMainActivity && host.texts().contains("读书会"));
            assertTrue(host.texts().toString(), host.texts().containsAll(List.of("读书会", "2 张", "1 张")));
            assertFalse(host.texts().toString(), host.texts().contains("球队"));
            host.click(R.id.linearlayout_wxcard_first_use_shade, 500);
            host.click(R.id.lanvevan_all_save_btn, 1000);
            ContactTools.waitUntil(host, () -> ContactCloudSyncTest.phoneContacts().size() == 2);
            assertEquals(List.of("吴九", "郑十"), ContactCloudSyncTest.phoneContacts());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static String card(CharSequence owner, String group, boolean collected, String name, String number) {
        return "{\"owner\":\"" + owner + "\",\"group\":\"" + group + "\",\"collected\":" + collected + ",\"vcard\":\"BEGIN:VCARD\\r\\nVERSION:2.1\\r\\n"
                + "N:;" + name + ";;;\\r\\nFN:" + name + "\\r\\nTEL;CELL:" + number + "\\r\\nEND:VCARD\\r\\n\"}";
    }
}
