package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Telephony;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.receiver.SmsReceiver;
import com.tencent.belnonor.ui.EmailPhoneActivity;
import com.tencent.belnonor.ui.OtherDataSyncActivity;
import com.tencent.belnonor.ui.object.SelectableContact;

import account.AccountInfo2;
import localserver.SyncServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ui.adapter.SelectionCallback;
import ui.adapter.SmsConversationAdapter;

/**
 * SMS backup to the cloud and restore from it, on the SMS page that the data tab's header opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SmsCloudBackupTest {

    private static final List<String> BODIES = List.of("first message", "second message", "third message");

    /**
     * Phone A backs up three messages; an empty phone on the same account restores the three, once
     * the user lets the app be the default SMS app when it asks.
     */
    @Test
    public void backupThenRestoreOnAnEmptyPhone() throws Exception {
        String number = "13800138002";
        phone("5e1f00a2c3d4b5a6");
        AppHost a = new AppHost();
        try {
            long now = System.currentTimeMillis();
            for (int i = 0; i < BODIES.size(); i++) {
                SmsCleanupTest.addSms(RuntimeEnvironment.getApplication().getContentResolver(), "1008" + i, BODIES.get(i), now - (i + 1) * 3600000L);
            }
            Activity home = ContactCloudSyncTest.openHome(a);
            ContactCloudSyncTest.logIn(a, home, number);
            openDataPage(a, home, R.string.more_data_sms, "3");
            a.click(R.id.block_email_store, 1000);
            for (int i = 0; i < 100 && a.top().findViewById(R.id.btn_sms_sync_by_time) == null; i++) {
                Thread.sleep(100);
                a.run(250);
            }
            ContactTools.clickText(a, a.top().getWindow().getDecorView(), "按时间");
            a.click(R.id.btn_sms_sync_by_time, 1000);
            File held = new File(SyncServer.root(), "_86" + number + "/sms");
            for (int i = 0; i < 300 && count(held) < BODIES.size(); i++) {
                Thread.sleep(100);
                a.run(250);
            }
            assertEquals(BODIES.size(), count(held));
            result(a);
        } finally {
            AccountInfo2.getInstance().clear();
            a.close();
        }
        ContactCloudSyncTest.emptyPhone();
        phone("6f2e11b3d4e5c6b7");
        AppHost b = new AppHost();
        try {
            assertEquals(Collections.emptyList(), messages());
            Activity home = ContactCloudSyncTest.openHome(b);
            ContactCloudSyncTest.logIn(b, home, number);
            openDataPage(b, home, R.string.more_data_sms, "0");
            b.click(R.id.block_email_recovery, 1000);
            // The range page asks the server how many messages it holds per range.
            String all = b.top().getString(R.string.sms_sync_time_all) + "(" + BODIES.size() + ")";
            for (int i = 0; i < 100 && !b.texts().contains(all); i++) {
                Thread.sleep(100);
                b.run(250);
            }
            ContactTools.clickText(b, b.top().getWindow().getDecorView(), "按时间");
            b.click(R.id.btn_sms_sync_by_time, 1000);
            // Writing messages takes the default SMS app: the app asks the system, and the user agrees.
            b.answerSystem(true, 1000);
            for (int i = 0; i < 300 && messages().size() < BODIES.size(); i++) {
                Thread.sleep(100);
                b.run(250);
            }
            assertEquals(BODIES, messages());
            result(b);
        } finally {
            AccountInfo2.getInstance().clear();
            b.close();
        }
    }

    /** 按会话: of the two conversations the phone backed up, only the one picked comes back. */
    @Test
    public void restoreByConversationBringsBackThePickedOne() throws Exception {
        String number = "13800138044";
        phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            long now = System.currentTimeMillis();
            for (int i = 0; i < BODIES.size(); i++) {
                SmsCleanupTest.addSms(RuntimeEnvironment.getApplication().getContentResolver(), i < 2 ? "10080" : "10081", BODIES.get(i), now - (i + 1) * 3600000L);
            }
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, number);
            openDataPage(host, home, R.string.more_data_sms, "3");
            host.click(R.id.block_email_store, 1000);
            ContactTools.waitUntil(host, () -> host.top().findViewById(R.id.btn_sms_sync_by_time) != null);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "按时间");
            host.click(R.id.btn_sms_sync_by_time, 1000);
            File held = new File(SyncServer.root(), "_86" + number + "/sms");
            ContactTools.waitUntil(host, () -> count(held) == BODIES.size());
            // The messages go; later the user opens the SMS page again to restore.
            RuntimeEnvironment.getApplication().getContentResolver().delete(Telephony.Sms.CONTENT_URI, null, null);
            while (host.top() != home) {
                host.back(1000);
            }
            openDataPage(host, home, R.string.more_data_sms, "0");
            host.click(R.id.block_email_recovery, 1000);
            // The conversations page lists what the server holds, one row an address.
            ContactTools.waitUntil(host, () -> host.texts().contains("10081"));
            assertNotNull(host.texts().toString(), ContactTools.findText(host.top().getWindow().getDecorView(), "10080"));
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "10081");
            host.click(R.id.btn_sms_backup, 1000);
            host.answerSystem(true, 1000);
            ContactTools.waitUntil(host, () -> !messages().isEmpty());
            result(host);
            assertEquals(List.of(BODIES.get(2)), messages());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** A null entry in the conversation list gets an empty row, not the recycled row of another. */
    @Test
    public void nullConversationGetsAnEmptyRow() throws Exception {
        AppHost host = new AppHost();
        try {
            SmsConversationAdapter adapter = new SmsConversationAdapter(RuntimeEnvironment.getApplication(), new SelectionCallback() {
                public void onTextSelected(String selectItem) {
                }

                public void onIndexSelected(int itemIndex) {
                }
            });
            SelectableContact item = new SelectableContact();
            item.setAddress("10080");
            adapter.setItems(Arrays.asList(item, null), 0);
            ListView list = new ListView(RuntimeEnvironment.getApplication());
            View row = adapter.getView(1, adapter.getView(0, null, list), list);
            assertEquals("", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        } finally {
            host.close();
        }
    }

    /** Backing up a phone without messages tells the user there is nothing to back up. */
    @Test
    public void backupOnAPhoneWithoutMessagesSaysSo() throws Exception {
        phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138055");
            openDataPage(host, home, R.string.more_data_sms, "0");
            host.click(R.id.block_email_store, 1000);
            String empty = host.top().getString(R.string.dialog_local_data_null);
            BooleanSupplier told = () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ContactTools.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), empty) != null;
            ContactTools.waitUntil(host, told);
            assertTrue(host.texts().toString(), told.getAsBoolean());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** A long message that the network delivers in two parts is kept as one message. */
    @Test
    public void longMessageInTwoPartsIsStoredAsOne() throws Exception {
        phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            ContactCloudSyncTest.openHome(host);
            Intent deliver = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION).putExtra("format", "3gpp")
                    .putExtra("pdus", new Object[]{part(1, "first half, "), part(2, "second half")});
            new SmsReceiver().onReceive(RuntimeEnvironment.getApplication(), deliver);
            host.run(1000);
            assertEquals(List.of("first half, second half"), messages());
        } finally {
            host.close();
        }
    }

    /** Part seq of two of a message from 10086, as a phone receives it: UCS-2 text behind a concatenation header. */
    private static byte[] part(int seq, String text) {
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.writeBytes(new byte[]{0x00, 0x44, 0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0x00, 0x08,
                0x42, 0x21, 0x02, 0x01, 0x00, 0x00, 0x00, (byte) (6 + body.length), 0x05, 0x00, 0x03, 0x01, 0x02, (byte) seq});
        pdu.writeBytes(body);
        return pdu.toByteArray();
    }

    /**
     * On the SMS sync page too, backing up a phone without messages ends, once the permission
     * check comes back, in telling the user there is nothing to back up.
     */
    @Test
    public void smsSyncPageBackupWithoutMessagesSaysSo() throws Exception {
        phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138056");
            host.link("activityname=software_backup&DATA_TYPE=activity_type_sms&FROM=MAINUI", 2000);
            assertEquals(OtherDataSyncActivity.class, host.top().getClass());
            // The first tap asks to be the default SMS app; the user agrees and taps again.
            host.click(R.id.other_data_sync_btn_backup, 1000);
            host.answerSystem(true, 1000);
            host.click(R.id.other_data_sync_btn_backup, 1000);
            String empty = host.top().getString(R.string.dialog_local_data_null);
            BooleanSupplier told = () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ContactTools.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), empty) != null;
            ContactTools.waitUntil(host, told);
            assertTrue(host.texts().toString(), told.getAsBoolean());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * 数据管理, the header's SMS entry, and the page's tab of that title (短信 or 通话记录); the
     * page counts the phone's records.
     */
    static void openDataPage(AppHost host, Activity home, int title, String count) throws InterruptedException {
        ContactTools.clickText(host, home.getWindow().getDecorView(), "数据管理");
        host.run(1000);
        host.click(R.id.sms_layout, 3000);
        assertEquals(EmailPhoneActivity.class, host.top().getClass());
        ContactTools.clickText(host, host.top().getWindow().getDecorView(), host.top().getString(title));
        host.run(1000);
        TextView local = host.top().findViewById(title == R.string.more_data_sms ? R.id.local_email_number : R.id.local_phone_number);
        for (int i = 0; i < 100 && !count.equals(String.valueOf(local.getText())); i++) {
            Thread.sleep(100);
            host.run(250);
        }
    }

    static void phone(String androidId) {
        ContactCloudSyncTest.phone(androidId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
    }

    /** The bodies of the phone's messages, sorted. */
    /**
     * The user waits for the sync's result (its 确定), as the sync ends after the messages are
     * written: closed before, its end reached the next start's main thread.
     */
    private static void result(AppHost host) throws InterruptedException {
        ContactTools.waitUntil(host, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ContactTools.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定") != null);
    }

    private static List<String> messages() {
        List<String> bodies = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Telephony.Sms.CONTENT_URI,
                new String[]{Telephony.Sms.BODY}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                bodies.add(c.getString(0));
            }
        }
        Collections.sort(bodies);
        return bodies;
    }

    private static int count(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".vcf"));
        return files == null ? 0 : files.length;
    }
}
