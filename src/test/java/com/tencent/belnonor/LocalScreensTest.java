package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.tencent.belnonor.apps.dataprotectionguide.DataProtectionResultActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.update.ui.ObterelManageSoftFragmentActivity;
import com.tencent.belnonor.common.webview.BelnoNorWebViewActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.ui.arrangement.ArrangementActivity;
import com.tencent.belnonor.jumpcontroller.JumpUriBuilder;
import com.tencent.belnonor.ui.debug.ConfigFileDebugActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentGuideActivity;
import com.tencent.qqpimsecure.wechatclean.WechatCleanActivity;

import account.AccountInfo2;

import app.ui.util.MiuiJumpUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Local pages reached by links and entries: the data-protection page, the cloud app-backup page and
 * the arrangement page opened by its link without a category open; the call-identification and
 * WeChat-clean links open their pages; the web page's getNetworkType call is answered; the data
 * tab scrolls to its site line, which opens the config debug page after five quick taps; the start
 * asks for no SMS restore on a phone whose default SMS app is another app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class LocalScreensTest {

    @Test
    public void pagesOpenedByTheirEntriesOpen() throws Exception {
        AppHost host = new AppHost();
        try {
            // Shown windows: the pages' header animations end, as a phone draws them (back waits for them).
            host.windows = true;
            Activity home = openHome(host);
            String[][] links = {{"data_protection", DataProtectionResultActivity.class.getName()},
                    {"soft_update", ObterelManageSoftFragmentActivity.class.getName()},
                    {"file_intelligence_arrange_type_list", ArrangementActivity.class.getName()}};
            for (String[] link : links) {
                host.link("activityname=" + link[0], 2000);
                assertTrue(link[1], host.isShowing(link[1]));
                backTo(host, home);
            }
        } finally {
            host.close();
        }
    }

    @Test
    public void callIdentificationAndWechatCleanLinksOpenTheirPages() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            host.link("activityname=call_identify", 2000);
            assertEquals(CallIdentGuideActivity.class, host.top().getClass());
            backTo(host, home);
            host.link("activityname=wechat_clean_entry", 2000);
            assertTrue(host.history.toString(), host.history.contains(WechatCleanActivity.class.getName()));
        } finally {
            host.close();
        }
    }

    /** A link whose extra is a phone number, longer than an int holds, still opens its page. */
    @Test
    public void linkWithAPhoneNumberExtraOpensItsPage() throws Exception {
        AppHost host = new AppHost();
        try {
            openHome(host);
            host.link("activityname=call_identify&number=13800138000", 2000);
            assertEquals(CallIdentGuideActivity.class, host.top().getClass());
        } finally {
            host.close();
        }
    }

    /** A link that names no page opens the home page, once. */
    @Test
    public void linkWithoutAPageOpensTheHomePageOnce() throws Exception {
        AppHost host = new AppHost();
        try {
            openHome(host);
            int before = host.history.size();
            host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("belnonor://activity")), 2000);
            List<String> opened = host.history.subList(before, host.history.size());
            assertEquals(opened.toString(), 1, Collections.frequency(opened, MiuiJumpUtil.getHomeActivityClass().getName()));
        } finally {
            host.close();
        }
    }

    @Test
    public void webPageGetsItsNetworkType() throws Exception {
        AppHost host = new AppHost();
        try {
            openHome(host);
            String url = "https://m.vendor.example/page";
            // A message's link to the web page.
            host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("belnonor://url?p=" + JumpUriBuilder.encodeParam(url))), 2000);
            assertEquals(BelnoNorWebViewActivity.class, host.top().getClass());
            WebView web = find(host.top().getWindow().getDecorView(), WebView.class);
            // The page's script calls the bridge through a confirm box.
            AppHost.pageConfirm(web, "#js_invoke#{\"sessionId\":\"s1\",\"callbackId\":42,\"funcName\":\"getNetworkType\",\"paramStr\":\"\"}");
            String answer = null;
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                host.run(250);
                String last = shadowOf(web).getLastLoadedUrl();
                if (last != null && last.contains("onCallback") && last.contains("\"callbackId\":\"42\"")) {
                    answer = last;
                    break;
                }
            }
            assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()), answer != null && answer.contains("\"err_msg\":\"ok\""));
        } finally {
            host.close();
        }
    }

    /** A page calls a function by a name the bridge does not have (the end of another's name): it is told so. */
    @Test
    public void webPageCallingAnUnknownNameIsToldItDoesNotExist() throws Exception {
        AppHost host = new AppHost();
        try {
            openHome(host);
            String url = "https://m.vendor.example/page";
            host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("belnonor://url?p=" + JumpUriBuilder.encodeParam(url))), 2000);
            WebView web = find(host.top().getWindow().getDecorView(), WebView.class);
            AppHost.pageConfirm(web, "#js_invoke#{\"sessionId\":\"s1\",\"callbackId\":44,\"funcName\":\"WebView\",\"paramStr\":\"\"}");
            String answer = null;
            for (int i = 0; i < 20 && answer == null; i++) {
                Thread.sleep(100);
                host.run(250);
                String last = shadowOf(web).getLastLoadedUrl();
                answer = last != null && last.contains("\"callbackId\":\"44\"") ? last : null;
            }
            assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()), answer != null && answer.contains("function_not_exist"));
        } finally {
            host.close();
        }
    }

    /** Two web pages are open and the top one asks for the network type: the other page is not answered. */
    @Test
    public void onlyTheAskingWebPageGetsItsAnswer() throws Exception {
        AppHost host = new AppHost();
        try {
            openHome(host);
            host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("belnonor://url?p=" + JumpUriBuilder.encodeParam("https://m.vendor.example/first"))), 2000);
            WebView first = find(host.top().getWindow().getDecorView(), WebView.class);
            host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("belnonor://url?p=" + JumpUriBuilder.encodeParam("https://m.vendor.example/second"))), 2000);
            WebView second = find(host.top().getWindow().getDecorView(), WebView.class);
            assertTrue(first != second);
            AppHost.pageConfirm(second, "#js_invoke#{\"sessionId\":\"s2\",\"callbackId\":45,\"funcName\":\"getNetworkType\",\"paramStr\":\"\"}");
            String answer = null;
            for (int i = 0; i < 50 && answer == null; i++) {
                Thread.sleep(100);
                host.run(250);
                String last = shadowOf(second).getLastLoadedUrl();
                answer = last != null && last.contains("\"callbackId\":\"45\"") ? last : null;
            }
            assertTrue(String.valueOf(shadowOf(second).getLastLoadedUrl()), answer != null);
            assertFalse(shadowOf(first).getLastLoadedUrl(), shadowOf(first).getLastLoadedUrl().contains("\"callbackId\":\"45\""));
        } finally {
            host.close();
        }
    }

    /** A page asks to save an image whose link has no file suffix: the page still gets its answer. */
    @Test
    public void webPageGetsAnAnswerForAnImageLinkWithoutSuffix() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost host = new AppHost();
        try {
            openHome(host);
            String url = "https://m.vendor.example/page";
            host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("belnonor://url?p=" + JumpUriBuilder.encodeParam(url))), 2000);
            WebView web = find(host.top().getWindow().getDecorView(), WebView.class);
            AppHost.pageConfirm(web, "#js_invoke#{\"sessionId\":\"s1\",\"callbackId\":43,\"funcName\":\"downloadImage\",\"paramStr\":\"{\\\"url\\\":\\\"http://localhost/avatar\\\"}\"}");
            String answer = null;
            for (int i = 0; i < 50; i++) {
                Thread.sleep(100);
                host.run(250);
                String last = shadowOf(web).getLastLoadedUrl();
                if (last != null && last.contains("onCallback") && last.contains("\"callbackId\":\"43\"")) {
                    answer = last;
                    break;
                }
            }
            assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()), answer != null && answer.contains("\"err_msg\":\"ok\""));
        } finally {
            host.close();
        }
    }

    /** A signed-in user's page asks for the account's face: it gets the picture at the account's avatar address. */
    @Test
    public void webPageGetsTheAccountFaceFromItsAvatarAddress() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138251");
            // The picture the account's avatar address serves.
            byte[] face = "face-picture".getBytes(StandardCharsets.UTF_8);
            File folder = new File(new File(host.server.getDataDir(), "store"), "config");
            folder.mkdirs();
            Files.write(new File(folder, "90001.dat").toPath(), face);
            AccountInfo2.getInstance().setAvatarUrl("http://" + host.server.getAddress() + "/config/90001.dat");
            String url = "https://m.vendor.example/page";
            host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("belnonor://url?p=" + JumpUriBuilder.encodeParam(url))), 2000);
            WebView web = find(host.top().getWindow().getDecorView(), WebView.class);
            AppHost.pageConfirm(web, "#js_invoke#{\"sessionId\":\"s1\",\"callbackId\":46,\"funcName\":\"getAccountFace\","
                    + "\"paramStr\":\"{\\\"uin\\\":\\\"1\\\",\\\"accountType\\\":\\\"7\\\"}\"}");
            String answer = null;
            for (int i = 0; i < 50 && answer == null; i++) {
                Thread.sleep(100);
                host.run(250);
                String last = shadowOf(web).getLastLoadedUrl();
                answer = last != null && last.contains("onCallback") && last.contains("\"callbackId\":\"46\"") ? last : null;
            }
            String avatar = Base64.getEncoder().encodeToString(face);
            assertTrue(String.valueOf(shadowOf(web).getLastLoadedUrl()), answer != null && answer.contains("\"avatar\":\"" + avatar + "\""));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** The data tab is a long page that scrolls: the news card and the site line are at its foot. */
    @Test
    public void dataTabSiteLineOpensTheConfigDebugPageAfterFiveTaps() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            View tab = find(home.getWindow().getDecorView(), "数据管理");
            while (!tab.hasOnClickListeners()) {
                tab = (View) tab.getParent();
            }
            AppHost.tap(tab);
            host.run(1000);
            View site = home.findViewById(R.id.guanwang);
            View page = site;
            while (page != null && !(page instanceof ScrollView)) {
                page = page.getParent() instanceof View ? (View) page.getParent() : null;
            }
            assertTrue("the data tab does not scroll", page != null);
            // The user scrolls the page to its foot: the news card and the site line lie whole in view.
            page.scrollTo(0, ((ScrollView) page).getChildAt(0).getHeight());
            host.run(500);
            for (View foot : new View[]{home.findViewById(R.id.news_block), site}) {
                Rect at = new Rect(0, 0, foot.getWidth(), foot.getHeight());
                ((ViewGroup) page).offsetDescendantRectToMyCoords(foot, at);
                assertTrue(foot.isShown() && !at.isEmpty() && at.top >= page.getScrollY()
                        && at.bottom <= page.getScrollY() + page.getHeight());
            }
            for (int i = 0; i < 5; i++) {
                AppHost.tap(site);
            }
            host.run(2000);
            assertEquals(ConfigFileDebugActivity.class, host.top().getClass());
        } finally {
            host.close();
        }
    }

    @Test
    public void startAsksForNoSmsRestore() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            String title = home.getString(R.string.str_sms_request_permission_title);
            for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
                assertFalse(dialog.isShowing() && find(dialog.getWindow().getDecorView(), title) != null);
            }
        } finally {
            host.close();
        }
    }

    /** The back key until the home page is on top again (a page's opening animation holds it). */
    private static void backTo(AppHost host, Activity home) {
        for (int i = 0; i < 20 && host.top() != home; i++) {
            host.back(1000);
        }
        assertEquals(home, host.top());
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

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (view instanceof android.widget.TextView && text.equals(String.valueOf(((android.widget.TextView) view).getText()))) {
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
