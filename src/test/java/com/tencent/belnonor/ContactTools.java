package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * The phone of the contact-tool tests and the taps a user makes on it.
 */
final class ContactTools {

    private ContactTools() {
    }

    /** Puts a contact on the phone as the phone's contacts app does: a name (or none), numbers, a note (or none). */
    static void add(String name, String note, String... numbers) throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
        if (name != null) {
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name).build());
        }
        for (String number : numbers) {
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        }
        if (note != null) {
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE).withValue(Note.NOTE, note).build());
        }
        resolver().applyBatch(ContactsContract.AUTHORITY, operations);
    }

    /** Two identical 王五, two 赵六 with different numbers, and 钱七. */
    static void addDuplicates() throws Exception {
        add("王五", null, "13800000011");
        add("王五", null, "13800000011");
        add("赵六", null, "13800000021");
        add("赵六", null, "13800000022");
        add("钱七", null, "13800000031");
    }

    /** The number of contacts on the phone. */
    static int count() {
        try (Cursor c = resolver().query(RawContacts.CONTENT_URI, null, RawContacts.DELETED + " = 0", null, null)) {
            return c.getCount();
        }
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** From the home screen: 数据管理, then the 通讯录 tool. */
    static void openContactTools(AppHost host, Activity home) {
        clickText(host, home.getWindow().getDecorView(), "数据管理");
        host.run(1000);
        clickText(host, home.getWindow().getDecorView(), "通讯录");
        host.run(2000);
    }

    /** From the home screen: 数据管理, then 全部工具; the app runs for runMs after. */
    static void openAllTools(AppHost host, long runMs) {
        clickText(host, host.top().getWindow().getDecorView(), "数据管理");
        host.run(1000);
        host.click(R.id.my_tools_more, runMs);
    }

    /** Taps the shown view with the given text, or the clickable view that holds it. */
    static void clickText(AppHost host, View root, String text) {
        View view = findText(root, text);
        assertNotNull("no " + text + " in " + host.texts(), view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }

    static View findText(View view, String text) {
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

    /**
     * Builds an app's package as its maker does (Debian's aapt): the package name, its version and a
     * launcher activity (packageName.Main), with a stored asset that makes the file size bytes long.
     */
    static void apk(File out, String packageName, int versionCode, String versionName, int size) throws Exception {
        File dir = Files.createTempDirectory("apk").toFile();
        new File(dir, "assets").mkdir();
        out.delete();
        Files.write(new File(dir, "AndroidManifest.xml").toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\" android:versionCode=\"" + versionCode + "\" android:versionName=\"" + versionName + "\"><application><activity android:name=\""
                + packageName + ".Main\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/><category android:name=\"android.intent.category.LAUNCHER\"/>"
                + "</intent-filter></activity></application></manifest>").getBytes(StandardCharsets.UTF_8));
        for (long pad = size; out.length() != size; pad -= out.length() - size) {
            Files.write(new File(dir, "assets/pad.bin").toPath(), new byte[(int) pad]);
            assertEquals(0, new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-I", "/usr/share/android-framework-res/framework-res.apk",
                    "-A", dir + "/assets", "-0", "bin", "-F", out.getPath()).inheritIO().start().waitFor());
        }
    }

    /** Lets the app run (its background threads too) until done holds, at most about 30 s. */
    static void waitUntil(AppHost host, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            host.run(250);
        }
    }
}
