package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.officecontact.mainpage.ui.guide.OfficeContactGuideActivity;

import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The office contacts entrance at the foot of the home screen's sync page.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class OfficeContactEntranceTest {

    /** A logged-in user's first tap on the entrance opens the office contacts guide. */
    @Test
    public void entranceOpensGuide() throws Exception {
        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
                host.top().onBackPressed();
                host.run(1000);
            }
            AccountInfo2.getInstance().setAccount("10001");
            AccountInfo2.getInstance().setLoginKey("key");
            View entry = findText(host.top().getWindow().getDecorView(), host.top().getString(R.string.office_contact_bolck));
            assertNotNull(entry);
            while (!entry.hasOnClickListeners()) {
                entry = (View) entry.getParent();
            }
            entry.performClick();
            host.run(2000);
            assertEquals(OfficeContactGuideActivity.class, host.top().getClass());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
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
