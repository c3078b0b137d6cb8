package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentFloatWindow;
import com.tencent.qqpim.apps.nummark.ui.CallIdentActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentGuideActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentManualActivity;
import com.tencent.qqpim.apps.nummark.ui.CallIdentPermissionPage;

import account.AccountInfo2;

import app.ui.util.MiuiJumpUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/**
 * Call identification from the all-tools page: the guide leads to the permission page while the
 * permissions are missing; once they are granted the entry opens the list of recent calls, each
 * with its mark. A number query from the permission page shows where the number is from, and so
 * does the float window over an incoming call.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class CallIdentTest {

    @Test
    public void guideThenRecentCallsWithTheirMarks() throws Exception {
        AppHost host = new AppHost();
        try {
            openHome(host);
            ContactTools.openAllTools(host, 3000);
            Activity tools = host.top();
            clickText(tools.getWindow().getDecorView(), "接听小助手");
            host.run(2000);
            assertEquals(CallIdentGuideActivity.class, host.top().getClass());
            host.click(R.id.call_ident_guide_enable, 2000);
            assertEquals(CallIdentPermissionPage.class, host.top().getClass());
            host.back(500);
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

    /**
     * Signed in, a number query from the permission page shows the mark most users gave the number
     * on the server, and where the number is from; an empty field asks for a number first.
     */
    @Test
    public void numberQueryShowsTheNumbersMark() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            File store = new File(host.server.getDataDir(), "store");
            store.mkdirs();
            Files.write(new File(store, "marks.json").toPath(), ("[{\"number\":\"13800138000\",\"category\":7,\"name\":\"顺达快递\"},"
                    + "{\"number\":\"+86 138 0013 8000\",\"category\":7,\"name\":\"顺达快递\"},{\"number\":\"13800138000\",\"category\":3},"
                    + "{\"number\":\"13900139000\",\"category\":1}]").getBytes(StandardCharsets.UTF_8));
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138240");
            ContactTools.openAllTools(host, 3000);
            clickText(host.top().getWindow().getDecorView(), "接听小助手");
            host.run(2000);
            host.click(R.id.call_ident_guide_enable, 2000);
            assertEquals(CallIdentPermissionPage.class, host.top().getClass());
            host.click(R.id.tv_call_ident_permission_manual_query, 2000);
            assertEquals(CallIdentManualActivity.class, host.top().getClass());
            host.click(R.id.call_ident_manual_query, 500);
            assertTrue(ShadowToast.showedToast("请输入需要查询的号码"));
            ((EditText) host.top().findViewById(R.id.call_ident_manual_et)).setText("138 0013 8000");
            host.click(R.id.call_ident_manual_query, 500);
            for (int i = 0; i < 100 && !host.texts().contains("顺达快递"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains("顺达快递"));
            assertTrue(host.texts().toString(), host.texts().contains("138 0013 8000 北京市 中国移动"));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    @Test
    public void incomingCallShowsTheFloatWindowUntilTheCallEnds() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG);
        AppHost.privacyModulesAnew();
        AppHost host = new AppHost();
        try {
            openHome(host);
            Context app = RuntimeEnvironment.getApplication();
            app.sendBroadcast(callState(TelephonyManager.EXTRA_STATE_RINGING, "13800138000"));
            host.run(250);
            View window = null;
            for (int i = 0; i < 100 && window == null; i++) {
                Thread.sleep(100);
                host.run(250);
                window = floatWindow(app);
            }
            assertTrue("no float window", window != null);
            TextView subtitle = window.findViewById(R.id.tv_call_ident_float_window_subtitle);
            assertEquals("13800138000 北京市 中国移动", String.valueOf(subtitle.getText()));
            app.sendBroadcast(callState(TelephonyManager.EXTRA_STATE_IDLE, null));
            host.run(500);
            assertEquals(null, floatWindow(app));
        } finally {
            host.close();
        }
    }

    private static Intent callState(String state, String number) {
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        return intent;
    }

    private static View floatWindow(Context app) {
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windows.getViews();
        for (View view : views) {
            if (view instanceof CallIdentFloatWindow) {
                return view;
            }
        }
        return null;
    }

    private static void openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.back(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
    }

    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            while (!view.hasOnClickListeners()) {
                view = (View) view.getParent();
            }
            return AppHost.tap(view);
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
