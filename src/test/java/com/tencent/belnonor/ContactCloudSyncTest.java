package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Rect;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.syncinit.SyncinitActivity;

import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;
import localserver.SyncServer;
import login.ui.LoginActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Cloud sync of contacts (the sync button of the home screen) through the app's sync engine and
 * the local sync server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class ContactCloudSyncTest {

    private static final List<String> NAMES = List.of("Alice Zhang", "Bob Li", "Carol Wang");

    /**
     * Phone A's first sync puts its three contacts on the server; a second, empty phone on the same
     * account gets the same three at its first sync.
     */
    @Test
    public void firstSyncUploadsAndAnEmptyPhoneGetsTheContacts() throws Exception {
        String number = "13800138001";
        phone("5e1f00a2c3d4b5a6");
        AppHost a = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            for (int i = 0; i < NAMES.size(); i++) {
                ContactListTest.addContact(resolver, NAMES.get(i), "1390000000" + i);
            }
            Activity home = openHome(a);
            logIn(a, home, number);
            firstSync(a, home);
            for (int i = 0; i < 100 && !serverContacts(number).equals(NAMES); i++) {
                Thread.sleep(100);
                a.run(250);
            }
            assertEquals(NAMES, serverContacts(number));
        } finally {
            AccountInfo2.getInstance().clear();
            a.close();
        }
        emptyPhone();
        phone("6f2e11b3d4e5c6b7");
        AppHost b = new AppHost();
        try {
            assertEquals(Collections.emptyList(), phoneContacts());
            Activity home = openHome(b);
            logIn(b, home, number);
            firstSync(b, home);
            for (int i = 0; i < 100 && phoneContacts().size() < NAMES.size(); i++) {
                Thread.sleep(100);
                b.run(250);
            }
            assertEquals(NAMES, phoneContacts());
        } finally {
            AccountInfo2.getInstance().clear();
            b.close();
        }
    }

    /**
     * After phone A's first sync, a contact renamed and one deleted on A reach the server at A's
     * next two-way sync (同步 on the home screen; with more than two contacts on the phone, as the
     * app merges instead below that); an empty phone on the same account then gets the three.
     */
    @Test
    public void editAndDeleteReachTheServerAndTheOtherPhone() throws Exception {
        String number = "13800138004";
        List<String> before = List.of("Alice Zhang", "Bob Li", "Carol Wang", "Dan Zhou");
        List<String> after = List.of("Alice Zhang", "Bob Lee", "Dan Zhou");
        phone("5e1f00a2c3d4b5a6");
        AppHost a = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            for (int i = 0; i < before.size(); i++) {
                ContactListTest.addContact(resolver, before.get(i), "1390000000" + i);
            }
            Activity home = openHome(a);
            logIn(a, home, number);
            firstSync(a, home);
            for (int i = 0; i < 100 && !serverContacts(number).equals(before); i++) {
                Thread.sleep(100);
                a.run(250);
            }
            assertEquals(before, serverContacts(number));
            ContentValues name = new ContentValues();
            name.put(StructuredName.DISPLAY_NAME, "Bob Lee");
            resolver.update(Data.CONTENT_URI, name, Data.MIMETYPE + "=? AND " + StructuredName.DISPLAY_NAME + "=?",
                    new String[]{StructuredName.CONTENT_ITEM_TYPE, "Bob Li"});
            resolver.delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[]{String.valueOf(rawContactOf("Carol Wang"))});
            while (a.top() != home) {
                a.back(1000);
            }
            a.click(R.id.sync_btn_icon_block, 1000);
            // The sync button first asks to confirm (a warm tip); its confirm button syncs.
            View confirm = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), a.top().getString(R.string.str_btn_sync_confirm));
            assertNotNull(confirm);
            while (!confirm.hasOnClickListeners()) {
                confirm = (View) confirm.getParent();
            }
            AppHost.tap(confirm);
            // The user waits for the sync's result (its later stages run on after the contacts').
            for (int i = 0; i < 300 && (!serverContacts(number).equals(after)
                    || findText(home.getWindow().getDecorView(), "同步成功") == null); i++) {
                Thread.sleep(100);
                a.run(250);
            }
            assertEquals(after, serverContacts(number));
            // The result page, once drawn, shows its words: the result and the phone's count of contacts.
            a.run(1000);
            TextView count = home.findViewById(R.id.sync_result_contact_fragment_number);
            assertEquals("3", String.valueOf(count.getText()));
            assertTrue(count.getGlobalVisibleRect(new Rect()) && home.findViewById(R.id.sync_result_fragment_header_text).getGlobalVisibleRect(new Rect()));
        } finally {
            AccountInfo2.getInstance().clear();
            a.close();
        }
        emptyPhone();
        phone("6f2e11b3d4e5c6b7");
        AppHost b = new AppHost();
        try {
            Activity home = openHome(b);
            logIn(b, home, number);
            firstSync(b, home);
            for (int i = 0; i < 100 && phoneContacts().size() < after.size(); i++) {
                Thread.sleep(100);
                b.run(250);
            }
            assertEquals(after, phoneContacts());
        } finally {
            AccountInfo2.getInstance().clear();
            b.close();
        }
    }

    private static long rawContactOf(String displayName) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.RAW_CONTACT_ID}, StructuredName.DISPLAY_NAME + "=?", new String[]{displayName}, null)) {
            assertTrue(c.moveToNext());
            return c.getLong(0);
        }
    }

    /** The first sync of this phone and account: the sync button opens the first-sync pages. */
    static void firstSync(AppHost host, Activity home) throws InterruptedException {
        host.click(R.id.sync_btn_icon_block, 3000);
        for (int i = 0; i < 100 && host.top().getClass() != SyncinitActivity.class; i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertEquals(SyncinitActivity.class, host.top().getClass());
        host.click(R.id.reflow_introduce_next, 2000);
        // With nothing in the cloud the flow first says so; its button backs the phone up.
        if (host.top().findViewById(R.id.button_syncinit_no_cloud_data_next) != null) {
            host.click(R.id.button_syncinit_no_cloud_data_next, 1000);
        }
        // The sync page shows the sync's progress until it ends; then the flow goes on.
        for (int i = 0; i < 300 && host.top().findViewById(R.id.progressTv) == null; i++) {
            Thread.sleep(100);
            host.run(250);
        }
        for (int i = 0; i < 300 && host.top().findViewById(R.id.progressTv) != null; i++) {
            Thread.sleep(100);
            host.run(250);
        }
    }

    static Activity openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.back(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        return host.top();
    }

    /** The home row's phone login, answered by the local server. */
    static void logIn(AppHost host, Activity home, String number) throws InterruptedException {
        View row = findText(host.top().getWindow().getDecorView(), host.top().getString(R.string.new_sync_main_info_login));
        assertNotNull(host.texts().toString(), row);
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        AppHost.tap(row);
        host.run(3000);
        signIn(host, number);
        while (host.top() != home) {
            host.back(1000);
        }
    }

    /** Fills the login page shown on top with a phone login and waits until it is done. */
    static void signIn(AppHost host, String number) throws InterruptedException {
        host.click(R.id.check_agree, 250);
        host.click(R.id.btn_login_by_phone, 2000);
        ((EditText) host.top().findViewById(R.id.username_edittext)).setText(number);
        ((EditText) host.top().findViewById(R.id.password_edittext)).setText("secret123");
        host.click(R.id.login_btn, 1000);
        for (int i = 0; i < 200 && (host.isShowing(LoginActivity.class.getName()) || !AccountInfo2.getInstance().isLogined()); i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertFalse(host.isShowing(LoginActivity.class.getName()));
    }

    /** The names in the vCards the server holds for the account, sorted. */
    static List<String> serverContacts(String number) throws Exception {
        List<String> names = new ArrayList<>();
        File[] vcards = new File(SyncServer.root(), "_86" + number + "/contacts").listFiles((dir, name) -> name.endsWith(".vcf"));
        if (vcards != null) {
            for (File vcard : vcards) {
                byte[] bytes;
                try {
                    bytes = Files.readAllBytes(vcard.toPath());
                } catch (NoSuchFileException gone) {
                    // The server dropped it after the listing (a delete in progress): no longer held.
                    continue;
                }
                for (String line : new String(bytes, StandardCharsets.UTF_8).split("\r?\n")) {
                    if (line.startsWith("FN")) {
                        names.add(line.substring(line.indexOf(':') + 1));
                    }
                }
            }
        }
        Collections.sort(names);
        return names;
    }

    /** The contact names on the phone, sorted. */
    static List<String> phoneContacts() {
        List<String> names = new ArrayList<>();
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Data.CONTENT_URI,
                new String[]{StructuredName.DISPLAY_NAME}, Data.MIMETYPE + "=?", new String[]{StructuredName.CONTENT_ITEM_TYPE}, null)) {
            while (c != null && c.moveToNext()) {
                names.add(c.getString(0));
            }
        }
        Collections.sort(names);
        return names;
    }

    /**
     * A phone since Android 10 has an Android ID; the app reads the contacts it syncs with the
     * permissions a user grants.
     */
    static void phone(String androidId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Another phone: no app data (files, settings, sync map) and, once the next host registers
     * them, empty stores.
     */
    static void emptyPhone() {
        Context context = RuntimeEnvironment.getApplication();
        File data = context.getFilesDir().getParentFile();
        File[] prefs = new File(data, "shared_prefs").listFiles();
        if (prefs != null) {
            for (File file : prefs) {
                String name = file.getName().replaceAll("\\.xml$", "");
                SharedPreferences preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
                preferences.edit().clear().commit();
            }
        }
        delete(context.getFilesDir());
        delete(context.getExternalFilesDir(null));
        for (File folder : AppHost.syncMapFolders()) {
            delete(folder);
        }
    }

    private static void delete(File file) {
        File[] children = file == null ? null : file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
                child.delete();
            }
        }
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
