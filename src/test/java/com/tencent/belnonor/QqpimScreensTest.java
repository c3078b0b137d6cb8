package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.qqpim.UI.StartTipsActivity;
import com.tencent.qqpim.UI.SyncinitTipsActivity;
import com.tencent.qqpim.UI.UpdateProtocolActivity;
import com.tencent.qqpim.apps.invalidcontact.FindContactActivity;
import com.tencent.qqpim.apps.invalidcontact.InvalidContactActivity;
import com.tencent.qqpim.apps.invalidcontact.InvalidContactDetectActivity;
import com.tencent.qqpim.ui.LanguageSettingActivity;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;
import prefs.SharedPrefsSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The com.tencent.qqpim screens that no way from the launcher reaches: no page, listener, jump
 * table, link, notification, setting or settings row of the build starts them (the language
 * page's one caller, the old settings page, is not in the build; the invalid-contact list and its
 * find page open only from the detect page), so a manifest entry is their only join. Each opens by
 * its entry over the home screen, and its job runs as a user drives it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class QqpimScreensTest {

    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(
            StartTipsActivity.class, SyncinitTipsActivity.class, LanguageSettingActivity.class,
            InvalidContactActivity.class, InvalidContactDetectActivity.class, FindContactActivity.class);

    @Test
    public void eachScreenOpensFromItsManifestEntry() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            for (Class<? extends Activity> screen : SCREENS) {
                // No way from the launcher leads here: the page opens by its manifest entry.
                Intent intent = new Intent().setClassName(home, screen.getName());
                assertNotNull(screen.getName(), home.getPackageManager().resolveActivity(intent, 0));
                home.startActivity(intent);
                host.run(1000);
                assertTrue(screen.getName(), host.isShowing(screen.getName()));
                host.back(500);
                assertFalse(screen.getName(), host.isShowing(screen.getName()));
            }
        } finally {
            host.close();
        }
    }

    @Test
    public void pickingEnglishShowsTheAppInEnglishAndIsKept() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            // The manifest entry is the page's only join (no settings row of the build opens it).
            home.startActivity(new Intent(home, LanguageSettingActivity.class));
            host.run(1000);
            ListView list = (ListView) host.top().findViewById(R.id.language_setting_lv);
            assertEquals(3, list.getCount());
            AppHost.tap(list.getChildAt(2));
            host.run(500);
            assertEquals(1, SharedPrefsSettings.getInstance().getInt("LGA_S_4_3", -1));
            assertEquals(Locale.ENGLISH,
                    RuntimeEnvironment.getApplication().getResources().getConfiguration().locale);
            // Back goes to the home screen; the setting opens again with English checked.
            host.back(1000);
            assertFalse(host.isShowing(LanguageSettingActivity.class.getName()));
            host.top().startActivity(new Intent(host.top(), LanguageSettingActivity.class));
            host.run(1000);
            list = (ListView) host.top().findViewById(R.id.language_setting_lv);
            assertTrue(((CheckBox) list.getChildAt(2).findViewById(2)).isChecked());
            assertFalse(((CheckBox) list.getChildAt(1).findViewById(1)).isChecked());
        } finally {
            host.close();
        }
    }

    @Test
    public void startTipOkWithNoTipTurnsTheTipOff() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            // The manifest entry is the page's only join (nothing reads START_TIPS to show it).
            home.startActivity(new Intent(home, StartTipsActivity.class));
            host.run(1000);
            Activity tips = host.top();
            AppHost.tap(tips.findViewById(R.id.chkbox_no_tip));
            host.click(R.id.btn_start_tip_ok, 500);
            assertEquals(Activity.RESULT_OK, shadowOf(tips).getResultCode());
            assertFalse(host.isShowing(StartTipsActivity.class.getName()));
            assertFalse(SharedPrefsSettings.getInstance().getBoolean("START_TIPS", true));
        } finally {
            host.close();
        }
    }

    @Test
    public void lostContactCareLeadsFromTheListToTheWhyAnswer() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            // The manifest entry is the page's only join; the list and the find page follow by taps.
            home.startActivity(new Intent(home, InvalidContactDetectActivity.class));
            host.run(1000);
            host.click(R.id.test_invalid_contact_list, 1000);
            assertEquals(InvalidContactActivity.class, host.top().getClass());
            host.click(R.id.invalid_contact_btn, 1000);
            assertEquals(FindContactActivity.class, host.top().getClass());
            host.click(R.id.find_contact_why, 500);
            Dialog why = ShadowDialog.getLatestDialog();
            assertTrue(why.isShowing());
        } finally {
            host.close();
        }
    }

    /**
     * 数据升级: the data-upgrade server cannot be reached (its stand-in answers as an unreachable
     * server does), so a logged-in user's upgrade fails with the network text and a retry, and a
     * second failure ends in the failure page.
     */
    @Test
    public void dataUpgradeWithNoServerOffersRetryThenFails() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138077");
            // The manifest entry is the page's only join.
            home.startActivity(new Intent(home, UpdateProtocolActivity.class));
            host.run(1000);
            Activity update = host.top();
            Button button = update.findViewById(R.id.update_btn);
            assertEquals(update.getString(R.string.update_str_btn_begin), button.getText().toString());
            host.click(R.id.update_btn, 500);
            String retry = update.getString(R.string.str_syncinit_retry1);
            for (int i = 0; i < 50 && !retry.equals(button.getText().toString()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(retry, button.getText().toString());
            TextView small = update.findViewById(R.id.update_small_text);
            assertEquals(update.getString(R.string.update_str_net_failed)
                    + update.getString(R.string.update_str_whether_retry), small.getText().toString());
            host.click(R.id.update_btn, 500);
            String again = update.getString(R.string.str_syncinit_retry2);
            for (int i = 0; i < 50 && !again.equals(button.getText().toString()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(again, button.getText().toString());
            assertEquals(update.getString(R.string.update_str_fail),
                    ((TextView) update.findViewById(R.id.update_large_text)).getText().toString());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    private static Activity openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (!MiuiJumpUtil.getHomeActivityClass().isInstance(host.top())) {
            host.back(1000);
        }
        return host.top();
    }
}
