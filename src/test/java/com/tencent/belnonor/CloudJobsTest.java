package com.tencent.belnonor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.belnonor.apps.obterel.v2.softbackup.ui.SoftBackUpActivity;
import com.tencent.belnonor.apps.obterel.v3.SoftwareBoxActivityV3;
import com.tencent.belnonor.apps.outerentry.FileOuterOpenEntryActivity;
import com.tencent.belnonor.apps.previewcontacts.mainui4.preview.MainUI4ContactPreviewActivity;
import com.tencent.belnonor.apps.previewcontacts.mainui4.previewchange.MainUI4PreviewContactChangeActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.belnonor.ui.EmailPhoneActivity;
import com.tencent.qqpim.apps.previewcontacts.mainui4.preview.ContactListAdapter;
import com.tencent.qqpim.apps.previewcontacts.mainui4.preview.ServerContactPreviewFragment;
import com.tencent.qqpim.apps.previewcontacts.mainui4.preview.deletecontact.CloudContactDeleteActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;
import contactchange.model.ContactChangeItem;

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
import org.robolectric.shadows.ShadowStatFs;

/**
 * The cloud jobs around the contact sync, from the start and signed in on the login screen: the
 * contact preview of the data tab and its cloud delete, the pending changes of 高级同步, and the
 * data tab's cloud-data header, and the app box's list of backed up apps and its restore. A tall screen shows every
 * row of the short lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class CloudJobsTest {

    private static final List<String> NAMES = List.of("Alice", "Bob", "Carol", "Dan");

    /**
     * 数据管理 › 联系人 lists the cloud's and the phone's contacts with their counts; two cloud
     * contacts deleted there leave the other two on the server.
     */
    @Test
    public void previewListsBothSidesAndDeletesFromTheCloud() throws Exception {
        String number = "13800138045";
        AppHost host = new AppHost();
        try {
            Activity home = syncedHome(host, number);
            clickText(host, "数据管理");
            host.run(1000);
            AppHost.tap(home.findViewById(R.id.contact_layout));
            host.run(1000);
            assertEquals(MainUI4ContactPreviewActivity.class, host.top().getClass());
            // The preview opens on the cloud tab; its list is the server's first page.
            String cloud = host.top().getString(R.string.cloud_cont_num, NAMES.size());
            waitFor(host, cloud);
            for (int i = 0; i < 100 && !host.texts().containsAll(NAMES); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().containsAll(NAMES));
            clickText(host, host.top().getString(R.string.syncinit_select_local));
            String local = host.top().getString(R.string.local_cont_num, NAMES.size());
            waitFor(host, local);
            for (int i = 0; i < 100 && !pageTexts(host, local).containsAll(NAMES); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), pageTexts(host, local).containsAll(NAMES));

            clickText(host, host.top().getString(R.string.syncinit_select_cloud));
            host.run(1000);
            clickText(host, host.top().getString(R.string.delete));
            host.run(1000);
            assertEquals(CloudContactDeleteActivity.class, host.top().getClass());
            ListView rows = host.top().findViewById(R.id.cont_list_view);
            assertTrue(host.texts().toString(), host.texts().containsAll(NAMES));
            pick(rows, "Bob");
            pick(rows, "Carol");
            host.click(R.id.btn_delete, 1000);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
            // The server's store changes contact by contact: the wait is for the end state.
            for (int i = 0; i < 100 && !ContactCloudSyncTest.serverContacts(number).equals(List.of("Alice", "Dan")); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(List.of("Alice", "Dan"), ContactCloudSyncTest.serverContacts(number));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * On the cloud list of 数据管理 › 联系人, which starts with the synced label, the letter bar's C
     * goes to the row of the C header, and E, which no name starts with, to the letter before it.
     */
    @Test
    public void letterBarGoesToTheLettersHeader() throws Exception {
        String number = "13800138050";
        AppHost host = new AppHost();
        try {
            Activity home = syncedHome(host, number);
            clickText(host, "数据管理");
            host.run(1000);
            AppHost.tap(home.findViewById(R.id.contact_layout));
            host.run(1000);
            waitFor(host, host.top().getString(R.string.cloud_cont_num, NAMES.size()));
            ListView rows = null;
            for (Fragment fragment : ((FragmentActivity) host.top()).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ServerContactPreviewFragment) {
                    rows = fragment.getView().findViewById(R.id.cont_list);
                }
            }
            for (int i = 0; i < 100 && !host.texts().containsAll(NAMES); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            ContactListAdapter letters = (ContactListAdapter) rows.getAdapter();
            assertEquals("C", ((ContactChangeItem) letters.getItem(letters.getPositionForLetter('C'))).label);
            assertEquals("D", ((ContactChangeItem) letters.getItem(letters.getPositionForLetter('E'))).label);
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * After the first sync one contact is deleted in the cloud (the preview's delete); with the app
     * closed, one is deleted and one added in the phone's contacts app: opened again, 高级同步 lists
     * the three, as what the phone and the cloud gain and lose at the next sync.
     */
    @Test
    public void advancedSyncListsTheChangesSinceTheLastSync() throws Exception {
        String number = "13800138046";
        AppHost host = new AppHost();
        try {
            syncedHome(host, number);
            clickText(host, "数据管理");
            host.run(1000);
            host.click(R.id.contact_layout, 1000);
            waitFor(host, host.top().getString(R.string.cloud_cont_num, NAMES.size()));
            clickText(host, host.top().getString(R.string.delete));
            host.run(1000);
            pick(host.top().findViewById(R.id.cont_list_view), "Bob");
            host.click(R.id.btn_delete, 1000);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
            for (int i = 0; i < 100 && !ContactCloudSyncTest.serverContacts(number).equals(List.of("Alice", "Carol", "Dan")); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            while (host.top() != null) {
                host.back(1000);
            }
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[]{String.valueOf(rawContactOf("Carol"))});
            ContactListTest.addContact(resolver, "Eve", "13900000009");
            host.restart(5000);
            assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
            clickText(host, "数据管理");
            host.run(1000);
            host.click(R.id.my_tools_more, 2000);
            clickText(host, "高级同步");
            host.run(1000);
            assertEquals(MainUI4PreviewContactChangeActivity.class, host.top().getClass());
            ListView list = host.top().findViewById(R.id.listviewabc);
            for (int i = 0; i < 200 && list.getAdapter() == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                ContactChangeItem item = (ContactChangeItem) list.getAdapter().getItem(i);
                rows.add(item.label != null ? item.label : item.name);
            }
            assertEquals(List.of("同步后本地将删除", "Bob", "同步后云端将新增", "Eve", "同步后云端将删除", "Carol"), rows);
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * Two apps backed up with the software backup on phone A: on an emptied phone B of the same
     * account, the app box (软件管理 of the sync page) lists them as cloud software, its 软件备份
     * offers both for recovery, and restoring one downloads the installer A backed up and hands it
     * to the phone's installer; the other, deleted there, is gone from the account's backups.
     */
    @Test
    public void appBoxListsAndRestoresTheBackedUpApps() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        List<String> packages = List.of("com.example.notes", "com.example.weather");
        SoftwareBackupTest.install(packages.get(0), "Notes", 41);
        SoftwareBackupTest.install(packages.get(1), "Weather", 23);
        byte[] notes = Files.readAllBytes(new File(RuntimeEnvironment.getApplication().getCacheDir(), packages.get(0) + ".apk").toPath());
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138048");
            SoftwareBackupTest.openByLink(host);
            host.click(R.id.other_data_sync_btn_backup_soft, 1000);
            waitFor(host, "Weather");
            host.click(R.id.realtivelayout_select_all, 1000);
            host.click(R.id.soft_btn_backup, 1000);
            String done = host.top().getString(R.string.str_log_result_succ);
            for (int i = 0; i < 100 && Collections.frequency(host.texts(), done) < 2; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            // Phone B, on the same server: no app data, its own Android ID, neither app.
            while (host.top() != null) {
                host.back(1000);
            }
            AccountInfo2.getInstance().clear();
            ContactCloudSyncTest.emptyPhone();
            ContactCloudSyncTest.phone("6f2e11b3d4e5c6b7");
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
            for (String app : packages) {
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(app);
            }
            host.restart(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
                host.back(1000);
            }
            home = host.top();
            ContactCloudSyncTest.logIn(host, home, "13800138048");
            host.click(R.id.sync_software_block, 4000);
            assertEquals(SoftwareBoxActivityV3.class, host.top().getClass());
            waitFor(host, host.top().getString(R.string.obterel_backup_desc, 2));
            clickText(host, host.top().getString(R.string.obterel_backup_title));
            host.run(1000);
            assertEquals(SoftBackUpActivity.class, host.top().getClass());
            waitFor(host, host.top().getString(R.string.str_unrecovered, 2));
            assertTrue(host.texts().toString(), host.texts().containsAll(packages));
            // The row's own button restores the app: off Wi-Fi the app asks first, and the user
            // downloads at once, then closes the guide to automatic installs.
            View row = findText(host.top().getWindow().getDecorView(), packages.get(0));
            while (row.findViewById(R.id.rl_download_layout) == null) {
                row = (View) row.getParent();
            }
            AppHost.tap(row.findViewById(R.id.rl_download_layout));
            host.run(2000);
            AppHost.tap(ShadowDialog.getLatestDialog().findViewById(R.id.button_positive));
            host.run(2000);
            host.click(R.id.accessibility_install_guide_close, 2000);
            // The phone's download manager fetches the installer from the server; the install step
            // hands it to the phone's installer: here the app's own entry for package archives
            // takes the view intent and opens its copy.
            for (int i = 0; i < 100 && host.top().getClass() != FileDetailActivity.class; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.history.toString(), host.history.contains(FileOuterOpenEntryActivity.class.getName()));
            assertEquals(FileDetailActivity.class, host.top().getClass());
            File opened = new File(host.top().getIntent().getStringExtra(FileDetailActivity.PATH));
            assertArrayEquals(notes, Files.readAllBytes(opened.toPath()));
            // Leaving the box's page closes it cleanly.
            while (host.top().getClass() != SoftBackUpActivity.class) {
                host.back(1000);
            }
            // 管理 › the Weather row › 一键删除: the app leaves the list, and the account's backups.
            host.click(R.id.tv_delete, 1000);
            clickText(host, packages.get(1));
            host.click(R.id.tv_delete_once, 1000);
            for (int i = 0; i < 100 && host.texts().contains(packages.get(1)); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertFalse(host.texts().toString(), host.texts().contains(packages.get(1)));
            assertTrue(host.texts().toString(), host.texts().contains(packages.get(0)));
            host.back(1000);
            assertEquals(SoftwareBoxActivityV3.class, host.top().getClass());
            // Started again, the box reads the server's list afresh: Notes alone is left.
            host.restart(5000);
            host.click(R.id.sync_software_block, 4000);
            waitFor(host, host.top().getString(R.string.obterel_backup_desc, 1));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** The data tab's cloud-data header opens the SMS backup page, and its call-log page beside it. */
    @Test
    public void dataTabHeaderOpensSmsAndCallLogBackup() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138047");
            clickText(host, "数据管理");
            host.run(1000);
            AppHost.tap(home.findViewById(R.id.sms_layout));
            host.run(2000);
            assertEquals(EmailPhoneActivity.class, host.top().getClass());
            clickText(host, host.top().getString(R.string.calllog_title));
            host.run(2000);
            assertEquals(1, ((androidx.viewpager.widget.ViewPager) host.top().findViewById(R.id.email_phone_view_pager)).getCurrentItem());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** Signed in on a phone whose four contacts the first sync put on the server; back home. */
    private static Activity syncedHome(AppHost host, String number) throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (int i = 0; i < NAMES.size(); i++) {
            ContactListTest.addContact(resolver, NAMES.get(i), "1390000000" + i);
        }
        Activity home = ContactCloudSyncTest.openHome(host);
        ContactCloudSyncTest.logIn(host, home, number);
        ContactCloudSyncTest.firstSync(host, home);
        for (int i = 0; i < 100 && ContactCloudSyncTest.serverContacts(number).size() < NAMES.size(); i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertEquals(NAMES, ContactCloudSyncTest.serverContacts(number));
        while (host.top() != home) {
            host.back(1000);
        }
        return home;
    }

    private static long rawContactOf(String name) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.RAW_CONTACT_ID}, StructuredName.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            assertTrue(c.moveToNext());
            return c.getLong(0);
        }
    }

    /** Taps the row of the delete list that shows the name. */
    private static void pick(ListView rows, String name) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (findText(row, name) != null) {
                AppHost.tap(row.findViewById(R.id.contGroup));
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The texts of the preview's page that shows the title. */
    private static List<String> pageTexts(AppHost host, String title) {
        ViewGroup pages = host.top().findViewById(R.id.viewpager);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (findText(pages.getChildAt(i), title) != null) {
                texts(pages.getChildAt(i), texts);
            }
        }
        return texts;
    }

    private static void texts(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(String.valueOf(((TextView) view).getText()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    private static void waitFor(AppHost host, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !host.texts().contains(text); i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertTrue(host.texts().toString(), host.texts().contains(text));
    }

    private static void clickText(AppHost host, String text) {
        clickText(host.top().getWindow().getDecorView(), text);
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
