package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.SimImportActivity;

import java.util.List;

import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 通讯录 > 导入SIM卡联系人: the SIM is read in the background; its contacts are listed and imported
 * into the phone's contacts; with none the screen says so and offers no import.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class SimImportTest {

    @Test
    public void emptySimShowsNoContacts() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity sim = openSimImport(host);
            assertEquals(View.GONE, sim.findViewById(R.id.listview_sim_contact).getVisibility());
            assertEquals(View.GONE, sim.findViewById(R.id.btn_sim_contact).getVisibility());
            assertEquals(View.VISIBLE, sim.findViewById(R.id.sim_import_no_contact_text_view).getVisibility());
            assertTrue(host.texts().toString(), host.texts().contains(sim.getString(R.string.str_sim_no_contact)));
        } finally {
            host.close();
        }
    }

    /** Two contacts on the SIM are listed, and the import puts them among the phone's contacts. */
    @Test
    public void simContactsAreListedAndImported() throws Exception {
        AppHost host = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
            addSimContact(resolver, "Dora Chen", "13900000011");
            addSimContact(resolver, "Evan Liu", "13900000012");
            Activity sim = openSimImport(host);
            assertEquals(View.VISIBLE, sim.findViewById(R.id.listview_sim_contact).getVisibility());
            assertTrue(host.texts().toString(), host.texts().containsAll(List.of("Dora Chen", "Evan Liu")));
            Button importButton = sim.findViewById(R.id.btn_sim_contact);
            assertEquals(sim.getString(R.string.str_sim_import_button) + "(2)", importButton.getText().toString());
            AppHost.tap(importButton);
            for (int i = 0; i < 100 && !ContactCloudSyncTest.phoneContacts().equals(List.of("Dora Chen", "Evan Liu")); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(List.of("Dora Chen", "Evan Liu"), ContactCloudSyncTest.phoneContacts());
        } finally {
            host.close();
        }
    }

    /** Once the import is done and its result is shown, the screen may sleep again. */
    @Test
    public void finishedImportLetsScreenSleep() throws Exception {
        AppHost host = new AppHost();
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                    Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
            addSimContact(RuntimeEnvironment.getApplication().getContentResolver(), "Fay Wu", "13900000013");
            Activity sim = openSimImport(host);
            AppHost.tap(sim.findViewById(R.id.btn_sim_contact));
            for (int i = 0; i < 100 && !ContactCloudSyncTest.phoneContacts().equals(List.of("Fay Wu")); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            host.run(1000);
            assertEquals(List.of("Fay Wu"), ContactCloudSyncTest.phoneContacts());
            assertEquals(0, sim.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } finally {
            host.close();
        }
    }

    /** 通讯录 > 导入SIM卡联系人, once the SIM is read. */
    private static Activity openSimImport(AppHost host) throws InterruptedException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (!MiuiJumpUtil.getHomeActivityClass().isInstance(host.top())) {
            host.back(1000);
        }
        Activity home = host.top();
        click(home.getWindow().getDecorView(), "数据管理");
        host.run(1000);
        click(home.getWindow().getDecorView(), "通讯录");
        host.run(2000);
        host.click(R.id.btn_sim_import, 3000);
        Activity sim = host.top();
        assertEquals(SimImportActivity.class, sim.getClass());
        // The SIM is read on a background thread; then the list goes, or the button counts it.
        Button importButton = sim.findViewById(R.id.btn_sim_contact);
        for (int i = 0; i < 100 && sim.findViewById(R.id.listview_sim_contact).getVisibility() != View.GONE
                && !importButton.getText().toString().endsWith(")"); i++) {
            Thread.sleep(100);
            host.run(250);
        }
        return sim;
    }

    /** A contact saved on the SIM card, as the phone's SIM tools store it. */
    private static void addSimContact(ContentResolver resolver, String name, String number) {
        ContentValues values = new ContentValues();
        values.put("tag", name);
        values.put("number", number);
        resolver.insert(Uri.parse("content://icc/adn"), values);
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
