package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.apps.goldscore.GoldScoreActivity;
import com.tencent.belnonor.apps.jalmerex.JalmeRexWebViewActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.downloadconfirm.DownloadAppInfoConfirmDialog;
import com.tencent.belnonor.apps.obterel.functionmodule.downloadconfirm.DownloadConfirm;
import com.tencent.belnonor.apps.recommend.object.RcmAppInfo;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.autocheck.DetRate;
import com.tencent.belnonor.ui.autocheck.page.AutoCheckManager;
import com.tencent.belnonor.ui.autocheck.page.AutoDetectActivity;
import com.tencent.belnonor.ui.autocheck.page.PerReqActivity;
import com.tencent.belnonor.ui.software.restore.SoftRestoreActivity;
import com.tencent.belnonor.ui.software.restore.SoftRestoringActivity;

import app.ui.util.MiuiJumpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The com.tencent.belnonor screens that came in with issue 25 open under the host from their
 * manifest entries (or from where the program opens them), and the dialogs among them do their job.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class BelnonorScreensTest {

    @Test
    public void screensOpenFromTheirEntries() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            List<Intent> intents = Arrays.asList(
                    new Intent(home, SoftRestoreActivity.class),
                    new Intent(home, SoftRestoringActivity.class)
                            .putIntegerArrayListExtra(SoftRestoreActivity.INTENT_ARRAY_FROM_USER_SELECTED,
                                    new ArrayList<>(Arrays.asList(0, 1))),
                    new Intent(home, GoldScoreActivity.class),
                    new Intent(home, AutoDetectActivity.class),
                    new Intent(home, PerReqActivity.class),
                    new Intent(home, JalmeRexWebViewActivity.class));
            for (Intent intent : intents) {
                String name = intent.getComponent().getClassName();
                int before = host.history.size();
                home.startActivity(intent);
                host.run(2000);
                assertTrue(name + " was not opened: " + host.history,
                        host.history.subList(before, host.history.size()).contains(name));
                while (host.top() != home) {
                    host.top().finish();
                    host.run(500);
                }
            }
        } finally {
            host.close();
        }
    }

    /**
     * Automatic detection: the rate chosen in its dialog is stored and shown; starting detection
     * turns it on, and with the contacts and SMS permissions missing it opens the permission page,
     * which lists them with their fix buttons; closing it leaves detection on.
     */
    @Test
    public void autoDetectionStoresTheRateAndStartsDetection() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.READ_SMS);
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            home.startActivity(new Intent(home, AutoDetectActivity.class));
            host.run(2000);
            Activity page = host.top();
            assertEquals(AutoDetectActivity.class, page.getClass());
            assertEquals(View.VISIBLE, page.findViewById(R.id.start_button).getVisibility());

            page.findViewById(R.id.rate_item).performClick();
            host.run(500);
            ShadowDialog.getLatestDialog().findViewById(R.id.rate_14_days).performClick();
            host.run(500);
            assertEquals(page.getString(R.string.str_auto_det_rate_14_days),
                    ((TextView) page.findViewById(R.id.rate_value)).getText().toString());
            assertEquals(DetRate._14_days, AutoCheckManager.getInstance().getRateValue());

            // Contacts and SMS cannot be read yet: no sensitive-info notice, the permission page.
            page.findViewById(R.id.start_button).performClick();
            host.run(2000);
            assertTrue(AutoCheckManager.getInstance().isAutoDetOn());
            assertEquals(PerReqActivity.class, host.top().getClass());
            Activity permissions = host.top();
            assertEquals(View.VISIBLE, permissions.findViewById(R.id.contact_item).getVisibility());
            assertEquals(View.VISIBLE, permissions.findViewById(R.id.contact_fix_button).getVisibility());
            assertEquals(permissions.getString(R.string.str_auto_check_per_bad_title),
                    ((TextView) permissions.findViewById(R.id.result_title)).getText().toString());

            permissions.findViewById(R.id.close_button).performClick();
            host.run(1000);
            assertEquals(AutoDetectActivity.class, host.top().getClass());
            assertEquals(View.VISIBLE, page.findViewById(R.id.more_button).getVisibility());
            assertEquals(View.GONE, page.findViewById(R.id.start_button).getVisibility());
        } finally {
            host.close();
        }
    }

    @Test
    public void downloadConfirmationListsTheAppsAndReportsTheAnswer() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            RcmAppInfo first = new RcmAppInfo();
            first.appName = "Notes";
            first.versionName = "2.1";
            first.developerName = "Notes Team";
            RcmAppInfo second = new RcmAppInfo();
            second.appName = "Maps";
            second.versionName = "9.0";
            final List<String> answers = new ArrayList<>();
            DownloadAppInfoConfirmDialog dialog = new DownloadAppInfoConfirmDialog(home)
                    .setData(Arrays.asList(first, second))
                    .setCallback(new DownloadConfirm.Callback() {
                        @Override
                        public void onConfirm() {
                            answers.add("confirm");
                        }

                        @Override
                        public void onCancel() {
                            answers.add("cancel");
                        }
                    });
            dialog.show();
            host.run(500);
            ListView list = dialog.findViewById(R.id.app_info_list);
            List<String> texts = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                collect(list.getAdapter().getView(i, null, list), texts);
            }
            assertTrue(texts.toString(), texts.contains("Notes") && texts.contains("Maps"));
            assertTrue(texts.toString(), texts.contains(home.getString(R.string.app_info_confirm_developer, "Notes Team")));
            dialog.findViewById(R.id.btn_confirm).performClick();
            host.run(250);
            assertEquals(Arrays.asList("confirm"), answers);
            assertFalse(dialog.isShowing());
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
            host.top().onBackPressed();
            host.run(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        return host.top();
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
