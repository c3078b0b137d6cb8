package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.officecontact.mainpage.ui.guide.OfficeContactGuideActivity;
import com.tencent.qqpim.officecontact.cloudimport.CloudImportActivity;

import account.AccountInfo2;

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

    /**
     * Signed in, the first tap on the entrance opens the office contacts guide, whose 导入 starts
     * the import of contacts from the cloud.
     */
    @Test
    public void entranceOpensGuideWhoseButtonStartsTheImport() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138074");
            View entry = findText(home.getWindow().getDecorView(), home.getString(R.string.office_contact_bolck));
            assertNotNull(entry);
            while (!entry.hasOnClickListeners()) {
                entry = (View) entry.getParent();
            }
            AppHost.tap(entry);
            host.run(2000);
            assertEquals(OfficeContactGuideActivity.class, host.top().getClass());
            View start = findText(host.top().getWindow().getDecorView(), "导入");
            assertNotNull(host.texts().toString(), start);
            AppHost.tap(start);
            host.run(2000);
            assertEquals(CloudImportActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains("从云端导入"));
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
