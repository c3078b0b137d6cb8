package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.CallLog;

import account.AccountInfo2;
import localserver.SyncServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Call-log backup to the cloud and restore from it, on the call-log page that the data tab's
 * header opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class CallLogCloudBackupTest {

    private static final List<String> NUMBERS = List.of("10086", "13912345678");

    /** Phone A backs up two calls; an empty phone on the same account restores the two. */
    @Test
    public void backupThenRestoreOnAnEmptyPhone() throws Exception {
        String number = "13800138003";
        phone("5e1f00a2c3d4b5a6");
        AppHost a = new AppHost();
        try {
            long now = System.currentTimeMillis();
            for (int i = 0; i < NUMBERS.size(); i++) {
                addCall(RuntimeEnvironment.getApplication().getContentResolver(), NUMBERS.get(i), now - (i + 1) * 3600000L);
            }
            Activity home = ContactCloudSyncTest.openHome(a);
            ContactCloudSyncTest.logIn(a, home, number);
            SmsCloudBackupTest.openDataPage(a, home, R.string.more_data_calllog, "2");
            a.click(R.id.block_phone_store, 1000);
            File held = new File(SyncServer.root(), "_86" + number + "/calllog");
            for (int i = 0; i < 300 && count(held) < NUMBERS.size(); i++) {
                Thread.sleep(100);
                a.run(250);
            }
            assertEquals(NUMBERS.size(), count(held));
        } finally {
            AccountInfo2.getInstance().clear();
            a.close();
        }
        ContactCloudSyncTest.emptyPhone();
        phone("6f2e11b3d4e5c6b7");
        AppHost b = new AppHost();
        try {
            assertEquals(Collections.emptyList(), calls());
            Activity home = ContactCloudSyncTest.openHome(b);
            ContactCloudSyncTest.logIn(b, home, number);
            SmsCloudBackupTest.openDataPage(b, home, R.string.more_data_calllog, "0");
            b.click(R.id.block_phone_recovery, 1000);
            for (int i = 0; i < 300 && calls().size() < NUMBERS.size(); i++) {
                Thread.sleep(100);
                b.run(250);
            }
            assertEquals(NUMBERS, calls());
        } finally {
            AccountInfo2.getInstance().clear();
            b.close();
        }
    }

    private static void phone(String androidId) {
        ContactCloudSyncTest.phone(androidId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALL_LOG, Manifest.permission.WRITE_CALL_LOG);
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

    /** The numbers of the phone's calls, sorted. */
    private static List<String> calls() {
        List<String> numbers = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[]{CallLog.Calls.NUMBER}, null, null, null)) {
            while (c != null && c.moveToNext()) {
                numbers.add(c.getString(0));
            }
        }
        Collections.sort(numbers);
        return numbers;
    }

    private static int count(File folder) {
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".vcf"));
        return files == null ? 0 : files.length;
    }
}
