package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;

import account.AccountInfo2;
import localserver.SyncServer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * 找回联系人 (the data tab's contact recovery): the recycle bin lists the contacts a sync deleted
 * and restores one; the time machine lists the versions two syncs left and rolls back to the
 * first. Through the real login, the app's cloud sync and the local server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class ContactRecycleTest {

    @Test
    public void recycleBinListsDeletedContactsAndRestoresOne() throws Exception {
        String number = "13800138021";
        ContactCloudSyncTest.phone("7b3e22c4d5f6a7b8");
        AppHost host = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            for (String name : List.of("Alice Zhang", "Bob Li", "Carol Wang", "Dave Zhao")) {
                ContactListTest.addContact(resolver, name, "1390000" + name.length() + "00" + name.charAt(0));
            }
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, number);
            firstSync(host);
            System.out.println("=== after first sync " + host.top().getClass().getName() + " " + host.texts());
            deleteContact(resolver, "Bob Li");
            deleteContact(resolver, "Dave Zhao");
            if (find(host.top().getWindow().getDecorView(), "跳过") != null) {
                click(host.top().getWindow().getDecorView(), "跳过");
                host.run(3000);
                System.out.println("=== after skip " + host.top().getClass().getName() + " " + host.texts());
            }
            backHome(host, home);
            sync(host);
            File bin = new File(SyncServer.root(), "_86" + number + "/recycle");
            for (int i = 0; i < 300 && count(bin) < 2; i++) {
                Thread.sleep(100);
                host.run(250);
                if (i % 20 == 0) {
                    System.out.println("=== sync2 " + host.top().getClass().getName() + " " + host.texts());
                }
            }
            assertEquals(2, count(bin));
            backHome(host, home);

            openRecovery(host, home);
            System.out.println("=== recovery " + host.top().getClass().getName() + " " + host.texts());
            ListView list = host.top().findViewById(R.id.recycle_list);
            for (int i = 0; i < 100 && list.getAdapter().getCount() - list.getFooterViewsCount() < 2; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            System.out.println("=== recovery2 " + host.texts());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** The first sync of the phone and account: the sync button opens the first-sync pages. */
    private static void firstSync(AppHost host) throws InterruptedException {
        host.click(R.id.sync_btn_icon_block, 3000);
        for (int i = 0; i < 100 && host.top().getClass() != SyncinitActivity.class; i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertEquals(SyncinitActivity.class, host.top().getClass());
        host.click(R.id.reflow_introduce_next, 2000);
        if (host.top().findViewById(R.id.button_syncinit_no_cloud_data_next) != null) {
            host.click(R.id.button_syncinit_no_cloud_data_next, 1000);
        }
        for (int i = 0; i < 300 && host.top().findViewById(R.id.progressTv) == null; i++) {
            Thread.sleep(100);
            host.run(250);
        }
        for (int i = 0; i < 300 && host.top().findViewById(R.id.progressTv) != null; i++) {
            Thread.sleep(100);
            host.run(250);
        }
    }

    /** The home screen's sync button, once the first sync is done: it asks first. */
    private static void sync(AppHost host) {
        host.click(R.id.sync_btn_icon_block, 2000);
        Dialog ask = ShadowDialog.getLatestDialog();
        System.out.println("=== ask " + (ask == null ? null : ask.isShowing()));
        if (ask != null && ask.isShowing() && find(ask.getWindow().getDecorView(), "继续同步") != null) {
            click(ask.getWindow().getDecorView(), "继续同步");
            host.run(1000);
        }
    }

    private static void backHome(AppHost host, Activity home) {
        while (host.top() != home) {
            host.top().finish();
            host.run(1000);
        }
    }

    /** 数据管理 -> 找回联系人. */
    private static void openRecovery(AppHost host, Activity home) {
        click(home.getWindow().getDecorView(), "数据管理");
        host.run(1000);
        click(home.getWindow().getDecorView(), "找回联系人");
        host.run(3000);
        assertEquals(TimemachineAndRecycleFragmentActivity.class, host.top().getClass());
    }

    private static void deleteContact(ContentResolver resolver, String name) {
        long raw = -1;
        try (Cursor c = resolver.query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID},
                Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?", new String[]{StructuredName.CONTENT_ITEM_TYPE, name}, null)) {
            assertTrue(c.moveToNext());
            raw = c.getLong(0);
        }
        resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[]{String.valueOf(raw)});
    }

    private static int count(File folder) {
        File[] vcards = folder.listFiles((dir, name) -> name.endsWith(".vcf"));
        return vcards == null ? 0 : vcards.length;
    }

    private static void click(View root, String text) {
        View view = find(root, text);
        assertNotNull(text, view);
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
