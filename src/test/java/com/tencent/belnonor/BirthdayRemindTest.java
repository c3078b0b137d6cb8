package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.birthdayremind.BirthdayDisplayActivity;
import com.tencent.belnonor.apps.birthdayremind.BirthdayScanActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import java.util.ArrayList;
import java.util.Arrays;

import account.AccountInfo2;
import app.birthday.model.BirthdayData;
import app.store.BirthdayDao;
import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 生日提醒 on the all-tools page: the first visit scans for friends' birthdays, and later visits
 * list the stored birthdays with their dates.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h3000dp-xhdpi")
public class BirthdayRemindTest {

    @Test
    public void firstVisitScansLaterVisitListsStoredBirthdays() throws Exception {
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
            // A birthday an earlier sync stored.
            BirthdayData birthday = new BirthdayData();
            birthday.localUniqueId = "b1";
            birthday.operation = 1;
            birthday.memoryType = 1;
            birthday.content = "张三";
            birthday.month = 5;
            birthday.day = 20;
            birthday.phones = new ArrayList<>(Arrays.asList("13800000001"));
            new BirthdayDao(RuntimeEnvironment.getApplication()).insert2(birthday);

            host.click(R.id.my_tools_more, 2000);
            View tools = host.top().getWindow().getDecorView();
            clickText(tools, "生日提醒");
            host.run(2000);
            // The scan waits for the server, which cannot be reached here; the user leaves it.
            assertEquals(BirthdayScanActivity.class, host.top().getClass());
            host.top().finish();
            host.run(1000);

            clickText(tools, "生日提醒");
            host.run(2000);
            assertEquals(BirthdayDisplayActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("张三", "5月20日")));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no entry " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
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
