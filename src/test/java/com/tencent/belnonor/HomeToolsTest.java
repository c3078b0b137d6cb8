package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.cleancenter.CleanCenterActivity;
import com.tencent.belnonor.apps.importandexport.ImportAndExportActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.ContactArrangementActivity;
import com.tencent.belnonor.ui.rcmtransfer.RcmTransferFragmentActivity;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The data-management tab of the home screen: each tool entry opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class HomeToolsTest {

    @Test
    public void toolEntriesOpenTheirScreens() throws Exception {
        AppHost host = new AppHost();
        try {
            // The first run asks for consent and offers the login; a later run opens the home.
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            String homeName = MiuiJumpUtil.getHomeActivityClass().getName();
            if (!homeName.equals(host.top().getClass().getName())) {
                host.top().onBackPressed();
                host.run(1000);
            }
            Activity home = host.top();
            assertEquals(homeName, home.getClass().getName());
            clickText(home, "数据管理");
            host.run(1000);
            Object[][] tools = {
                    {"通讯录", ContactArrangementActivity.class},
                    {"清理中心", CleanCenterActivity.class},
                    {"导入联系人", ImportAndExportActivity.class},
                    {"手机迁移", RcmTransferFragmentActivity.class}};
            for (Object[] tool : tools) {
                clickText(home, (String) tool[0]);
                host.run(2000);
                assertEquals((String) tool[0], tool[1], host.top().getClass());
                host.top().finish();
                host.run(500);
                assertEquals(home, host.top());
            }
        } finally {
            host.close();
        }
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
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
