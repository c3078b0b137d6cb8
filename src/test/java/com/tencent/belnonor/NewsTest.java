package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tencent.belnonor.apps.newsv2.ui.MobileNewActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.flutter.service.news.LockHelper;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The news entry of the home screen opens the news page, which hosts the news Flutter page and
 * tells the waiting news service that the page is loaded; its back button returns home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class NewsTest {

    @Test
    public void newsEntryOpensTheNewsPage() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            clickText(home, "数据管理");
            host.run(1000);
            clickText(home, "资讯");
            host.run(2000);
            Activity news = host.top();
            assertEquals(MobileNewActivity.class, news.getClass());
            Fragment page = ((FragmentActivity) news).getSupportFragmentManager().findFragmentByTag("MobileNewFragment");
            assertNotNull(page);
            assertEquals(1, page.getChildFragmentManager().getFragments().size());
            // The page marks itself loaded on a background thread.
            for (int i = 0; i < 100 && !LockHelper.isLoaded; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(LockHelper.isLoaded);
            host.click(R.id.back_container, 1000);
            assertEquals(home, host.top());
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
