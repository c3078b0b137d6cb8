package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.SimImportActivity;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 通讯录 > 导入SIM卡联系人: the SIM is read in the background; with no SIM contacts the screen
 * says so and offers no import.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SimImportTest {

    @Test
    public void emptySimShowsNoContacts() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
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
            Activity home = host.top();
            click(home.getWindow().getDecorView(), "数据管理");
            host.run(1000);
            click(home.getWindow().getDecorView(), "通讯录");
            host.run(2000);
            host.click(R.id.btn_sim_import, 3000);
            Activity sim = host.top();
            assertEquals(SimImportActivity.class, sim.getClass());
            // The SIM is read on a background thread.
            for (int i = 0; i < 100 && sim.findViewById(R.id.listview_sim_contact).getVisibility() != View.GONE; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(View.GONE, sim.findViewById(R.id.listview_sim_contact).getVisibility());
            assertEquals(View.GONE, sim.findViewById(R.id.btn_sim_contact).getVisibility());
            assertEquals(View.VISIBLE, sim.findViewById(R.id.sim_import_no_contact_text_view).getVisibility());
        } finally {
            host.close();
        }
    }

    private static void click(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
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
