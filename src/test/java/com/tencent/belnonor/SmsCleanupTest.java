package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.smscleanup.SmsCleanupFragmentActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;

import java.util.Arrays;

import app.ui.util.MiuiJumpUtil;
import sms.cleanup2.SmsCleanupCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 清理中心 > 短信清理: after the one-time notice the phone's messages are scanned; the spam rules
 * (a native library that is not in the tree) flag none of them, so the selection shows nothing to
 * clean and says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SmsCleanupTest {

    @Test
    public void scanReadsTheMessagesAndFindsNothingToClean() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        // The clean-up cache is a singleton that an earlier test in this JVM may have filled; a new
        // process reads it from its file, which a new phone does not have.
        SmsCleanupCache.getInstance().clear(RuntimeEnvironment.getApplication());
        AppHost host = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            addSms(resolver, "10690000", "【快递】您的包裹已到", 1765000000000L);
            addSms(resolver, "10690001", "恭喜您获得大奖，点击领取", 1765000100000L);
            addSms(resolver, "13800000003", "明天见", 1765000200000L);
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
            click(home.getWindow().getDecorView(), "清理中心");
            host.run(2000);
            host.click(R.id.btn_sms_clean, 2000);
            Activity sms = host.top();
            assertEquals(SmsCleanupFragmentActivity.class, sms.getClass());
            click(sms.getWindow().getDecorView(), "确定");
            host.run(3000);
            // The messages are scanned on a background thread.
            for (int i = 0; i < 100 && find(sms.getWindow().getDecorView(), "已选 0 / 0 条") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertNotNull(find(sms.getWindow().getDecorView(), "已选 0 / 0 条"));
            // Each of the three messages was checked and none was taken for spam; the scan records
            // them after it reports its end.
            for (int i = 0; i < 100 && SmsCleanupCache.getInstance().getSmsIds(sms).size() < 3; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(Arrays.asList("1", "2", "3"), SmsCleanupCache.getInstance().getSmsIds(sms));
            assertEquals(0, SmsCleanupCache.getInstance().getSuspectCount(sms));
            // The read-SMS check before the toast runs on a background thread.
            for (int i = 0; i < 100 && !ShadowToast.showedToast("没有需要清理的内容"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(ShadowToast.showedToast("没有需要清理的内容"));
        } finally {
            host.close();
        }
    }

    /** A message received on the phone, as the phone's messaging app stores it. */
    static void addSms(ContentResolver resolver, String address, String body, long date) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.ADDRESS, address);
        values.put(Telephony.Sms.BODY, body);
        values.put(Telephony.Sms.DATE, date);
        values.put(Telephony.Sms.READ, 1);
        resolver.insert(Telephony.Sms.Inbox.CONTENT_URI, values);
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
