package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.doctor.ui.DoctorDetectNewActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.vipcenter.VIPCenterActivity;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The header of the home screen's data tab: the phone check card and the VIP banner.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class DataTabTest {

    /** The check card shows what the phone check found and opens the check. */
    @Test
    public void checkCardShowsProblemsAndOpensCheck() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            View card = home.findViewById(R.id.data_management_view_foritem);
            TextView title = card.findViewById(R.id.data_management_problem_title);
            // What the check finds depends on the app's stored state: here its finding is shown at all.
            for (int i = 0; i < 100 && title.getText().length() == 0; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(title.getText().length() > 0);
            AppHost.tap(card.findViewById(R.id.data_fragment_doctor_item));
            host.run(2000);
            assertEquals(DoctorDetectNewActivity.class, host.top().getClass());
        } finally {
            host.close();
        }
    }

    /** A check left before it finishes runs again when the check is opened again. */
    @Test
    public void checkLeftEarlyRunsAgain() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            View card = home.findViewById(R.id.data_management_view_foritem);
            TextView title = card.findViewById(R.id.data_management_problem_title);
            for (int i = 0; i < 100 && title.getText().length() == 0; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            // The check page starts a new check; the user leaves it at once.
            AppHost.tap(card.findViewById(R.id.data_fragment_doctor_item));
            host.run(0);
            Activity check = host.top();
            assertEquals(DoctorDetectNewActivity.class, check.getClass());
            AppHost.tap(check.findViewById(R.id.doctor_detect_top_bar).findViewById(R.id.left_edge_image_relative));
            host.run(2000);
            assertTrue(check.isFinishing());
            // Opened again, the check runs to its end: the page's menu entry is enabled then.
            AppHost.tap(card.findViewById(R.id.data_fragment_doctor_item));
            host.run(1000);
            check = host.top();
            assertEquals(DoctorDetectNewActivity.class, check.getClass());
            View menu = check.findViewById(R.id.doctor_detect_top_bar).findViewById(R.id.right_edge_image_relative);
            for (int i = 0; i < 100 && !menu.isEnabled(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(menu.isEnabled());
        } finally {
            host.close();
        }
    }

    /** Logged out, the VIP banner rolls through the member benefits and opens the VIP centre. */
    @Test
    public void vipBannerRollsAndOpensVipCentre() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            TextView tips = home.findViewById(R.id.vip_tips);
            String first = tips.getText().toString();
            host.run(3500);
            String next = tips.getText().toString();
            assertNotEquals(first, next);
            assertTrue(next, next.equals(home.getString(R.string.str_vip_tips_1)) || next.equals(home.getString(R.string.str_vip_tips_2))
                    || next.equals(home.getString(R.string.str_vip_tips_3)) || next.equals(home.getString(R.string.str_vip_tips_4))
                    || next.equals(home.getString(R.string.str_vip_tips_5)) || next.equals(home.getString(R.string.str_vip_tips_6)));
            host.click(R.id.vip_card, 2000);
            assertEquals(VIPCenterActivity.class, host.top().getClass());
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
        View tab = findText(host.top().getWindow().getDecorView(), "数据管理");
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        AppHost.tap(tab);
        host.run(1000);
        return host.top();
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
