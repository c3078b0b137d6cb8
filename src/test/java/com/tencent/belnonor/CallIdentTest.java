package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.provider.CallLog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentGuideActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentPermissionPage;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSettings;

/**
 * Call identification from the all-tools page: the guide leads to the permission page while the
 * permissions are missing; once they are granted the entry opens the list of recent calls, each
 * with its mark.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h3000dp-xhdpi")
public class CallIdentTest {

    @Test
    public void guideThenRecentCallsWithTheirMarks() throws Exception {
        AppHost host = new AppHost();
        try {
            openHome(host);
            host.click(R.id.my_tools_more, 3000);
            Activity tools = host.top();
            clickText(tools.getWindow().getDecorView(), "接听小助手");
            host.run(2000);
            assertEquals(CallIdentGuideActivity.class, host.top().getClass());
            host.click(R.id.call_ident_guide_enable, 2000);
            assertEquals(CallIdentPermissionPage.class, host.top().getClass());
            host.top().finish();
            host.run(500);
            // The user grants the float window and the call log; the phone has one call.
            ShadowSettings.setCanDrawOverlays(true);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
            ContentValues call = new ContentValues();
            call.put(CallLog.Calls.NUMBER, "13800138000");
            call.put(CallLog.Calls.DATE, 1765000000000L);
            call.put(CallLog.Calls.DURATION, 30);
            call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
            RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
            clickText(tools.getWindow().getDecorView(), "接听小助手");
            host.run(2000);
            assertEquals(CallIdentActivity.class, host.top().getClass());
            // The call log is read on a background thread.
            for (int i = 0; i < 100 && !host.texts().contains("13800138000"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains("13800138000"));
            assertTrue(host.texts().toString(), host.texts().contains("未标记"));
        } finally {
            host.close();
        }
    }

    private static void openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.top().onBackPressed();
            host.run(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
