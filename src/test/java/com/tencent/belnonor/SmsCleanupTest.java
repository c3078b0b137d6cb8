package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.smscleanup.SmsCleanupFragmentActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import sms.cleanup2.SmsCleanupCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * 清理中心 > 短信清理: after the one-time notice the phone's messages are scanned by the SMS
 * checker's rules; with the rule file the app ships (no rules) none is flagged and the page says
 * so; with a rule update the flagged messages are listed and the picked ones deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SmsCleanupTest {

    @Test
    public void scanReadsTheMessagesAndFindsNothingToClean() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        // The clean-up cache is a singleton that an earlier test in this JVM may have filled; a new
        // process reads it from its file, which a new phone does not have.
        NewProcess.dropSingleton(SmsCleanupCache.class);
        AppHost host = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            addSms(resolver, "10690000", "【快递】您的包裹已到", 1765000000000L);
            addSms(resolver, "10690001", "恭喜您获得大奖，点击领取", 1765000100000L);
            addSms(resolver, "13800000003", "明天见", 1765000200000L);
            Activity sms = openSmsCleanup(host, ContactCloudSyncTest.openHome(host), "已选 0 / 0 条");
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

    /**
     * The rule update (config file 60003, which the server's cloud command 615 has the app fetch
     * at its start) flags two of five messages: both are listed, the one picked is deleted, the
     * other four stay on the phone.
     */
    @Test
    public void flaggedMessagesAreListedAndThePickedOneDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        NewProcess.dropSingleton(SmsCleanupCache.class);
        AppHost host = new AppHost();
        try {
            File store = new File(host.server.getDataDir(), "store/config");
            store.mkdirs();
            Files.write(new File(store, "60003.dat").toPath(), "2\t3\t回T退订\n2\t4\t恭喜您获得.*奖\n".getBytes(StandardCharsets.UTF_8));
            Files.write(new File(store.getParentFile(), "commands.json").toPath(),
                    "[{\"cmd\":615,\"task\":1,\"values\":[\"1\",\"60003.dat\"]}]".getBytes(StandardCharsets.UTF_8));
            ContentResolver resolver = context.getContentResolver();
            addSms(resolver, "10690000", "【快递】您的包裹已到", 1765000000000L);
            addSms(resolver, "10690001", "恭喜您获得大奖，点击领取", 1765000100000L);
            addSms(resolver, "13800000003", "明天见", 1765000200000L);
            addSms(resolver, "10690004", "全场五折，回T退订", 1765000300000L);
            addSms(resolver, "13800000005", "会议改到下午三点", 1765000400000L);
            Activity home = ContactCloudSyncTest.openHome(host);
            // The command and then the file come on the app's background threads after its start.
            File rules = new File(context.getFilesDir(), "belnonor/config_file/60003.dat");
            ContactTools.waitUntil(host, rules::isFile);
            Activity sms = openSmsCleanup(host, home, "已选 0 / 2 条");
            View root = sms.getWindow().getDecorView();
            // The tip is set as the scan ends; the list lays its rows out at the next frame.
            for (int i = 0; i < 100 && find(root, "全场五折，回T退订") == null; i++) {
                host.run(250);
            }
            assertNotNull(find(root, "全场五折，回T退订"));
            View picked = find(root, "恭喜您获得大奖，点击领取");
            assertNotNull(picked);
            AppHost.tap(((View) picked.getParent()).findViewById(R.id.checkbox_area));
            host.run(1000);
            assertNotNull(find(root, "已选 1 / 2 条"));
            host.click(R.id.btn_sms_delete, 1000);
            // Only the phone's SMS app may delete messages: the app asks the system to make it
            // that app, and the user agrees.
            host.answerSystem(true, 1000);
            List<String> left = List.of("【快递】您的包裹已到", "会议改到下午三点", "全场五折，回T退订", "明天见");
            for (int i = 0; i < 100 && !messages(resolver).equals(left); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(left, messages(resolver));
        } finally {
            host.close();
        }
    }

    /** 数据管理 > 清理中心 > 短信清理, past the one-time notice, once the scan shows the selection tip. */
    private static Activity openSmsCleanup(AppHost host, Activity home, String tip) throws InterruptedException {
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
        for (int i = 0; i < 100 && find(sms.getWindow().getDecorView(), tip) == null; i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertNotNull(find(sms.getWindow().getDecorView(), tip));
        return sms;
    }

    /** The bodies of the phone's messages, sorted. */
    private static List<String> messages(ContentResolver resolver) {
        List<String> bodies = new ArrayList<>();
        try (Cursor c = resolver.query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms.BODY}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                bodies.add(c.getString(0));
            }
        }
        Collections.sort(bodies);
        return bodies;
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
        AppHost.tap(view);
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
