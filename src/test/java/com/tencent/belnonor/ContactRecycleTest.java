package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.apps.timemachine.TimemachineAndRecycleFragmentActivity;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.sdk.accesslayer.def.TimeMachineVersionInfo;
import com.tencent.belnonor.ui.newsync.syncresult.ProblemContactsActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;
import com.tencent.qqpim.apps.timemachine.timemachinedetail.TimeMachineDetailActivity;

import account.AccountInfo2;
import contact.monitor.DeletedContactRecord;
import contactcache.ContactLogStore;
import contactsync.ContactSyncer;
import localserver.SyncServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 找回联系人 (the data tab's contact recovery): the recycle bin lists the contacts a sync deleted
 * and restores one; the time machine lists the versions two syncs left and rolls back to the
 * first, each version named by the phone that synced it; the sync's change list sends a problem
 * contact to its page. Through the real login, the app's cloud sync and the local server.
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
            for (String name : List.of("Alice Zhang", "Bob Li", "Carol Wang", "Dave Zhao", "Erin Sun")) {
                ContactListTest.addContact(resolver, name, "13900000" + name.length() + name.charAt(0));
            }
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, number);
            firstSync(host, home);
            // The user deletes two contacts; the next sync takes the deletes to the server.
            deleteContact(resolver, "Bob Li");
            deleteContact(resolver, "Dave Zhao");
            sync(host, home);
            assertEquals(2, count(new File(SyncServer.root(), "_86" + number + "/recycle")));

            openRecovery(host, home);
            Activity recovery = host.top();
            ListView list = recovery.findViewById(R.id.recycle_list);
            for (int i = 0; i < 100 && names(list, R.id.recycle_cont_name).size() < 2; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(List.of("Bob Li", "Dave Zhao"), names(list, R.id.recycle_cont_name));
            View bob = null;
            for (View row : rows(list, R.id.recycle_cont_name)) {
                bob = "Bob Li".equals(((TextView) row.findViewById(R.id.recycle_cont_name)).getText().toString()) ? row : bob;
            }
            AppHost.tap(bob);
            host.run(500);
            AppHost.tap(recovery.findViewById(R.id.recycle_restore_layout));
            host.run(1000);
            AppHost.tap(dialog("时光倒流").findViewById(R.id.positiveButton));
            // The server puts the contact back; the sync that follows brings it to the phone.
            for (int i = 0; i < 300 && !ContactCloudSyncTest.phoneContacts().contains("Bob Li"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(List.of("Alice Zhang", "Bob Li", "Carol Wang", "Erin Sun"), ContactCloudSyncTest.phoneContacts());
            assertEquals(1, count(new File(SyncServer.root(), "_86" + number + "/recycle")));
            // The page tells the restore's end, as the user waits for it; 确定 reads the bin again.
            View done = null;
            for (int i = 0; i < 100 && done == null; i++) {
                try {
                    done = dialog("恢复成功");
                } catch (AssertionError e) {
                    Thread.sleep(100);
                    host.run(250);
                }
            }
            host.run(500);
            click(done, "确定");
            host.run(1000);

            // The bar's search finds Dave by what is typed, and restores him from the match.
            host.click(R.id.right_edge_image_relative, 2000);
            Activity search = host.top();
            TextView field = search.findViewById(R.id.input_edit_text);
            assertEquals(search.getString(R.string.search), String.valueOf(field.getHint()));
            host.click(R.id.input_edit_text, 0);
            field.setText("dave");
            ListView matches = search.findViewById(R.id.recycle_list);
            for (int i = 0; i < 100 && names(matches, R.id.recycle_cont_name).size() != 1; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(List.of("Dave Zhao"), names(matches, R.id.recycle_cont_name));
            for (View row : rows(matches, R.id.recycle_cont_name)) {
                if ("Dave Zhao".equals(((TextView) row.findViewById(R.id.recycle_cont_name)).getText().toString())) {
                    AppHost.tap(row);
                }
            }
            host.run(500);
            AppHost.tap(search.findViewById(R.id.recycle_restore_layout));
            host.run(1000);
            AppHost.tap(dialog("时光倒流").findViewById(R.id.positiveButton));
            for (int i = 0; i < 300 && !ContactCloudSyncTest.phoneContacts().contains("Dave Zhao"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(List.of("Alice Zhang", "Bob Li", "Carol Wang", "Dave Zhao", "Erin Sun"), ContactCloudSyncTest.phoneContacts());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A contact the bin gives back leaves the phone's log of deleted contacts (those still to go to
     * the bin), where the restore finds it by its id.
     */
    @Test
    public void restoredContactLeavesTheLogOfDeletedContacts() throws Exception {
        String number = "13800138025";
        ContactCloudSyncTest.phone("b7c866a8b9c0d1e2");
        AppHost host = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            for (String name : List.of("Alice Zhang", "Bob Li", "Carol Wang", "Erin Sun")) {
                ContactListTest.addContact(resolver, name, "13900000" + name.length() + name.charAt(0));
            }
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, number);
            firstSync(host, home);
            deleteContact(resolver, "Bob Li");
            sync(host, home);
            File[] bin = new File(SyncServer.root(), "_86" + number + "/recycle").listFiles((dir, name) -> name.endsWith(".vcf"));
            assertEquals(1, bin.length);
            String id = bin[0].getName().replace(".vcf", "");
            DeletedContactRecord bob = new DeletedContactRecord();
            bob.displayName = id;
            bob.source = VCardCodec.getVCard(1).parseVcard(Files.readAllBytes(bin[0].toPath()));
            assertTrue(new ContactLogStore(RuntimeEnvironment.getApplication()).addResults(List.of(bob)));

            openRecovery(host, home);
            Activity recovery = host.top();
            ListView list = recovery.findViewById(R.id.recycle_list);
            for (int i = 0; i < 100 && names(list, R.id.recycle_cont_name).size() < 1; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(List.of("Bob Li"), names(list, R.id.recycle_cont_name));
            AppHost.tap(rows(list, R.id.recycle_cont_name).get(0));
            host.run(500);
            AppHost.tap(recovery.findViewById(R.id.recycle_restore_layout));
            host.run(1000);
            AppHost.tap(dialog("时光倒流").findViewById(R.id.positiveButton));
            View done = null;
            for (int i = 0; i < 300 && done == null; i++) {
                try {
                    done = dialog("恢复成功");
                } catch (AssertionError e) {
                    Thread.sleep(100);
                    host.run(250);
                }
            }
            assertNotNull(done);
            List<String> logged = new ArrayList<>();
            for (DeletedContactRecord record : new ContactSyncer().loadAll()) {
                logged.add(record.displayName);
            }
            assertFalse(logged.toString(), logged.contains(id));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    @Test
    public void timeMachineListsTwoSyncsAndRollsBackToTheFirst() throws Exception {
        String number = "13800138022";
        ContactCloudSyncTest.phone("8c4f33d5e6a7b8c9");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppHost host = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            for (String name : List.of("Alice Zhang", "Bob Li", "Carol Wang")) {
                ContactListTest.addContact(resolver, name, "13900000" + name.length() + name.charAt(0));
            }
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, number);
            firstSync(host, home);
            ContactListTest.addContact(resolver, "Dave Zhao", "13900000009");
            sync(host, home);
            assertEquals(2, new File(SyncServer.root(), "_86" + number + "/snapshots").list().length);
            // The copy of the contacts kept on the phone before a sync stays in the app's own files.
            assertFalse(new File(Environment.getExternalStorageDirectory(), "belnonor/timemachine").exists());

            openRecovery(host, home);
            click(host.top().getWindow().getDecorView(), "时光机");
            ListView list = host.top().findViewById(R.id.timemachine_listview);
            for (int i = 0; i < 100 && rows(list, R.id.timemachine_contact_num).size() < 2; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            // Newest first: the second sync's four contacts, then the first sync's three.
            List<View> rows = rows(list, R.id.timemachine_contact_num);
            assertEquals(2, rows.size());
            assertEquals("4", ((TextView) rows.get(0).findViewById(R.id.timemachine_contact_num)).getText().toString());
            assertEquals("3", ((TextView) rows.get(1).findViewById(R.id.timemachine_contact_num)).getText().toString());
            // Each names the phone whose sync made it.
            assertEquals(Build.MODEL, ((TextView) rows.get(1).findViewById(R.id.timemachine_model)).getText().toString());

            // A version's detail lists the contacts it holds.
            Activity recovery = host.top();
            AppHost.tap(rows.get(1));
            host.run(2000);
            assertEquals(TimeMachineDetailActivity.class, host.top().getClass());
            ListView contacts = host.top().findViewById(R.id.cont_list);
            for (int i = 0; i < 100 && names(contacts, R.id.name).size() < 3; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(List.of("Alice Zhang", "Bob Li", "Carol Wang"), names(contacts, R.id.name));
            host.back(1000);
            assertEquals(recovery, host.top());

            AppHost.tap(rows.get(1).findViewById(R.id.restore_block));
            host.run(1000);
            AppHost.tap(dialog("删除的版本无法恢复，确定继续吗？").findViewById(R.id.positiveButton));
            for (int i = 0; i < 300 && !ContactCloudSyncTest.phoneContacts().equals(List.of("Alice Zhang", "Bob Li", "Carol Wang")); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(List.of("Alice Zhang", "Bob Li", "Carol Wang"), ContactCloudSyncTest.phoneContacts());
            assertEquals(3, count(new File(SyncServer.root(), "_86" + number + "/contacts")));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A contact with neither name nor number is a problem contact: after the first sync, 全部工具 ›
     * 高级同步 lists it under 异常联系人, whose 去处理 opens the problem contacts page.
     */
    @Test
    public void changeListOpensTheProblemContacts() throws Exception {
        ContactCloudSyncTest.phone("9d5a44e6f7b8c9d0");
        AppHost host = new AppHost();
        try {
            ContactTools.add("Alice Zhang", null, "13900000011");
            ContactTools.add(null, "a note alone");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138023");
            firstSync(host, home);
            ContactTools.openAllTools(host, 2000);
            click(host.top().getWindow().getDecorView(), "高级同步");
            ContactTools.waitUntil(host, () -> find(host.top().getWindow().getDecorView(), "去处理") != null);
            AppHost.tap(find(host.top().getWindow().getDecorView(), "去处理"));
            host.run(1000);
            assertEquals(ProblemContactsActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains(host.top().getString(R.string.sync_result_problem_contacts_title_local, 1)));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * Contacts deleted on the phone while the app runs (its first run, past the login page) are
     * logged by the app's contact monitor; at the next sign-in, after a new start, they go to the
     * account's recycle bin on the server.
     */
    @Test
    public void contactsDeletedWhileRunningReachTheRecycleBinAtTheNextSignIn() throws Exception {
        String number = "13800138024";
        ContactCloudSyncTest.phone("ae6b55f7a8b9c0d1");
        AppHost host = new AppHost();
        host.services = true;
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            List<String> deleted = new ArrayList<>();
            for (int i = 0; i < 12; i++) {
                ContactListTest.addContact(resolver, "Person " + (char) ('A' + i), "1390000" + (1000 + i));
            }
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, number);
            firstSync(host, home);
            for (int i = 1; i < 12; i++) {
                deleteContact(resolver, "Person " + (char) ('A' + i));
                deleted.add("Person " + (char) ('A' + i));
            }
            for (int i = 0; i < 200 && new ContactSyncer().loadAll().size() < deleted.size(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            home = host.restart(5000);
            // 数据管理 › the account › 退出登录, then the same account's sign-in.
            click(home.getWindow().getDecorView(), "数据管理");
            host.run(1000);
            host.click(R.id.data_management_user_portrait, 2000);
            host.click(R.id.logout_button, 1000);
            AppHost.tap(dialog(host.top().getString(R.string.str_logout_yes)).findViewById(R.id.positiveButton));
            host.run(2000);
            host.click(R.id.data_management_user_portrait, 3000);
            ContactCloudSyncTest.signIn(host, number);
            for (int i = 0; i < 100 && !recycled(number).containsAll(deleted); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(recycled(number).toString(), recycled(number).containsAll(deleted));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** The first sync of the phone and account: the sync button opens the first-sync pages. */
    private static void firstSync(AppHost host, Activity home) throws InterruptedException {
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
        // Then the flow offers the apps to restore; the user skips them (its main button, once they are listed).
        for (int i = 0; i < 40 && skip(host) == null; i++) {
            Thread.sleep(100);
            host.run(250);
        }
        if (skip(host) != null) {
            click(host.top().getWindow().getDecorView(), skip(host));
            host.run(2000);
        }
        backHome(host, home);
    }

    /**
     * The home screen's sync button, once the first sync is done (with more than two contacts on
     * the phone the app asks for a two-way sync): it asks first, then shows the result.
     */
    private static void sync(AppHost host, Activity home) throws InterruptedException {
        host.click(R.id.sync_btn_icon_block, 2000);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "继续同步");
        View root = home.getWindow().getDecorView();
        for (int i = 0; i < 300 && find(root, "同步成功") == null; i++) {
            Thread.sleep(100);
            host.run(250);
        }
        // Back leaves the result for the sync page.
        host.back(0);
        for (int i = 0; i < 100 && find(root, "数据管理") == null; i++) {
            Thread.sleep(100);
            host.run(250);
        }
    }

    private static void backHome(AppHost host, Activity home) {
        while (host.top() != home) {
            host.back(1000);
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

    /**
     * The rows the list shows (those holding the given view); of the time machine's,
     * those of the cloud's versions (a version kept on the phone has a negative id).
     */
    private static List<View> rows(ListView list, int viewId) {
        List<View> rows = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof TimeMachineVersionInfo && ((TimeMachineVersionInfo) item).getId() < 0) {
                continue;
            }
            if (row != null && row.findViewById(viewId) != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The names the list's rows show (rows without one are headers), sorted. */
    private static List<String> names(ListView list, int nameId) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list, nameId)) {
            String name = ((TextView) row.findViewById(nameId)).getText().toString();
            if (!name.isEmpty()) {
                names.add(name);
            }
        }
        Collections.sort(names);
        return names;
    }

    /** The showing dialog that holds the text. */
    private static View dialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View root = dialogs.get(i).getWindow().getDecorView();
            if (dialogs.get(i).isShowing() && find(root, text) != null) {
                return root;
            }
        }
        throw new AssertionError("no dialog shows " + text);
    }

    /** The words of the app page's skip button that shows, or null. */
    private static String skip(AppHost host) {
        for (String skip : List.of("忽略恢复", "忽略推荐")) {
            if (find(host.top().getWindow().getDecorView(), skip) != null) {
                return skip;
            }
        }
        return null;
    }

    /** The names in the account's recycle bin on the server. */
    private static List<String> recycled(String number) throws Exception {
        List<String> names = new ArrayList<>();
        File[] vcards = new File(SyncServer.root(), "_86" + number + "/recycle").listFiles((dir, name) -> name.endsWith(".vcf"));
        for (File vcard : vcards == null ? new File[0] : vcards) {
            for (String line : Files.readAllLines(vcard.toPath())) {
                if (line.startsWith("FN")) {
                    names.add(line.substring(line.indexOf(':') + 1));
                }
            }
        }
        return names;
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
