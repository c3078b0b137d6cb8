package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Environment;
import android.provider.CallLog;
import android.provider.Telephony;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.backup2.LocalSyncBaseOperator;
import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.HistoryVersionActivity;
import com.tencent.belnonor.ui.LocalSyncActivity;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import contact.vcard.ContactHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * 通讯录 > 同步 > 备份到SD卡: the phone's contacts, messages and calls are written to backup files on
 * the storage card; after the phone has lost them, the backup lists them and its restore brings them
 * back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LocalBackupRestoreTest {

    @Test
    public void backedUpContactsMessagesAndCallsComeBackOnAnEmptiedPhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG, Manifest.permission.READ_SMS);
        deleteAll(new File(LocalSyncBaseOperator.backupDir));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        AppHost host = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            ContactListTest.addContact(resolver, "张三", "13800000001");
            ContactListTest.addContact(resolver, "李四", "13800000002");
            addCall(resolver, "13800000001", 1765000000000L);
            addCall(resolver, "13900000009", 1765000100000L);
            SmsCleanupTest.addSms(resolver, "10690000", "【快递】您的包裹已到", 1765000000000L);
            SmsCleanupTest.addSms(resolver, "10690001", "恭喜您获得大奖，点击领取", 1765000100000L);
            SmsCleanupTest.addSms(resolver, "13800000003", "明天见", 1765000200000L);
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            host.back(1000);
            clickText(host.top().getWindow().getDecorView(), "数据管理");
            host.run(1000);
            clickText(host.top().getWindow().getDecorView(), "通讯录");
            host.run(2000);
            host.click(R.id.btn_sync_locahost, 1000);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "仍然使用");
            host.run(2000);
            host.click(R.id.buttonBackToSD, 2000);
            Activity backup = host.top();
            assertEquals(LocalSyncActivity.class, backup.getClass());
            // The phone's data is counted on a background thread, and then chosen.
            for (int i = 0; i < 100 && !backup.findViewById(R.id.btn_sync).isEnabled(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            host.click(R.id.btn_sync, 500);
            View detail = waitForDialogText(host, "查看备份详情");
            assertNotNull("no backup success dialog", detail);
            Set<String> expected = new TreeSet<>();
            expected.add("张三 13800000001");
            expected.add("李四 13800000002");
            assertEquals(expected, backupFile(new File(LocalSyncBaseOperator.backupDir), "contact2.bak"));
            assertEquals(2, records(new File(LocalSyncBaseOperator.backupDir), "calllog2.bak").size());
            assertEquals(3, records(new File(LocalSyncBaseOperator.backupDir), "sms2.bak").size());

            // The phone loses its contacts, calls and messages.
            resolver.delete(RawContacts.CONTENT_URI, null, null);
            resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
            resolver.delete(Telephony.Sms.CONTENT_URI, null, null);
            assertEquals(0, phoneContacts(resolver).size());

            clickText(detail, "查看备份详情");
            host.run(2000);
            assertEquals(HistoryVersionActivity.class, host.top().getClass());
            ListView versions = host.top().findViewById(R.id.listview_history_version);
            AppHost.tap(versions.getChildAt(0));
            host.run(2000);
            assertEquals(LocalSyncActivity.class, host.top().getClass());
            // The backup's items with their counts.
            List<String> items = host.texts();
            assertEquals(items.toString(), "2", items.get(items.indexOf("联系人") + 1));
            assertEquals(items.toString(), "3", items.get(items.indexOf("短信") + 1));
            assertEquals(items.toString(), "2", items.get(items.indexOf("通话记录") + 1));
            host.click(R.id.btn_sync, 500);
            // Writing messages takes the default SMS app: the app says so, asks the system, and the
            // user agrees.
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去设置");
            host.run(500);
            host.answerSystem(true, 500);
            assertNotNull("no restore success dialog", waitForDialogText(host, "恢复成功"));
            assertEquals(new ArrayList<>(expected), phoneContacts(resolver));
            assertEquals(Arrays.asList("13800000001", "13900000009"), phoneCalls(resolver));
            assertEquals(Arrays.asList("10690000 【快递】您的包裹已到", "10690001 恭喜您获得大奖，点击领取", "13800000003 明天见"),
                    phoneMessages(resolver));
        } finally {
            host.close();
        }
    }

    /** Name and number of each contact in the backup files of that name. */
    private static Set<String> backupFile(File dir, String name) throws IOException {
        Set<String> contacts = new TreeSet<>();
        for (String record : records(dir, name)) {
            BackupItem contact = VCardCodec.getVCard(1).parseVcard(record);
            contacts.add(ContactHelper.getDisplayName(contact) + " " + ContactHelper.getFirstPhone(contact));
        }
        return contacts;
    }

    /**
     * The records of the backup files of that name, read as the restore reads them: each record's
     * length, then the sealed vCard.
     */
    private static List<String> records(File dir, String name) throws IOException {
        List<String> records = new ArrayList<>();
        File[] children = dir.listFiles();
        for (File child : children == null ? new File[0] : children) {
            if (child.isDirectory()) {
                records.addAll(records(child, name));
            } else if (child.getName().equals(name)) {
                try (DataInputStream in = new DataInputStream(new FileInputStream(child))) {
                    byte[] header = new byte[4];
                    while (in.read(header) == 4) {
                        byte[] record = new byte[StringUtil.bytesToInt(header)];
                        in.readFully(record);
                        records.add(LocalSyncBaseOperator.decrypt2(record));
                    }
                }
            }
        }
        return records;
    }

    /** A call the phone answered. */
    private static void addCall(ContentResolver resolver, String number, long date) {
        ContentValues call = new ContentValues();
        call.put(CallLog.Calls.NUMBER, number);
        call.put(CallLog.Calls.DATE, date);
        call.put(CallLog.Calls.DURATION, 30);
        call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
        resolver.insert(CallLog.Calls.CONTENT_URI, call);
    }

    /** The numbers of the phone's calls, oldest first. */
    private static List<String> phoneCalls(ContentResolver resolver) {
        List<String> calls = new ArrayList<>();
        try (Cursor c = resolver.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls.NUMBER}, null, null,
                CallLog.Calls.DATE)) {
            while (c.moveToNext()) {
                calls.add(c.getString(0));
            }
        }
        return calls;
    }

    /** Sender and text of the phone's messages, oldest first. */
    private static List<String> phoneMessages(ContentResolver resolver) {
        List<String> messages = new ArrayList<>();
        try (Cursor c = resolver.query(Telephony.Sms.CONTENT_URI, new String[]{Telephony.Sms.ADDRESS, Telephony.Sms.BODY},
                null, null, Telephony.Sms.DATE)) {
            while (c.moveToNext()) {
                messages.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return messages;
    }

    /** Name and number of each contact on the phone. */
    private static List<String> phoneContacts(ContentResolver resolver) {
        List<String> contacts = new ArrayList<>();
        try (Cursor c = resolver.query(Data.CONTENT_URI, new String[]{Data.DISPLAY_NAME, Phone.NUMBER},
                Data.MIMETYPE + " = ? AND " + RawContacts.DELETED + " = 0", new String[]{Phone.CONTENT_ITEM_TYPE}, null)) {
            while (c.moveToNext()) {
                contacts.add(c.getString(0) + " " + c.getString(1));
            }
        }
        Collections.sort(contacts);
        return contacts;
    }

    private static View waitForDialogText(AppHost host, String text) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            Thread.sleep(100);
            host.run(250);
            Dialog dialog = ShadowDialog.getLatestDialog();
            View found = dialog != null && dialog.isShowing() ? findText(dialog.getWindow().getDecorView(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no entry " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }

    /** Backups of an earlier test in this JVM: the backup folder is fixed when its class loads. */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }


    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
