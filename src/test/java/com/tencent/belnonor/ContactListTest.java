package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.previewcontacts.PreviewContactDetailActivity;
import com.tencent.qqpim.apps.importandexport.contactexport.ContactExportActivity;

import java.util.ArrayList;

import account.AccountInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * 通讯录 > 联系人 > 导出联系人: the contacts on the phone are read and listed by name with their
 * numbers, for the export; the contacts preview lists them too, and a contact's detail dials its number.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class ContactListTest {

    @Test
    public void contactsOnThePhoneAreListed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        AppHost host = new AppHost();
        try {
            ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
            addContact(resolver, "张三", "13800000001");
            addContact(resolver, "李四", "13800000002");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138063");
            click(home.getWindow().getDecorView(), "数据管理");
            host.run(1000);
            click(home.getWindow().getDecorView(), "通讯录");
            host.run(2000);
            host.click(R.id.btn_pack_contacts, 2000);
            host.click(R.id.rl_contact_export, 2000);
            assertEquals(ContactExportActivity.class, host.top().getClass());
            // The contacts are read on a background thread.
            for (int i = 0; i < 100 && !host.texts().contains("李四"); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.texts().toString(), host.texts().contains("张三") && host.texts().contains("13800000001"));
            assertTrue(host.texts().toString(), host.texts().contains("李四") && host.texts().contains("13800000002"));
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** 联系人 (the sync page's contacts block) › 本机 › a contact › 拨打: the dialer gets the contact's number. */
    @Test
    public void contactDetailDialsTheNumber() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            addContact(RuntimeEnvironment.getApplication().getContentResolver(), "张三", "13800000001");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138065");
            host.click(R.id.sync_contact_block, 2000);
            click(host.top().getWindow().getDecorView(), host.top().getString(R.string.syncinit_select_local));
            ContactTools.waitUntil(host, () -> host.texts().contains("张三"));
            AppHost.tap(find(host.top().getWindow().getDecorView(), "张三"));
            host.run(1000);
            assertEquals(PreviewContactDetailActivity.class, host.top().getClass());
            AppHost.tap(find(host.top().getWindow().getDecorView(), "拨打"));
            host.run(500);
            Intent dial = host.outside.get(host.outside.size() - 1);
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:13800000001", dial.getDataString());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** Puts a contact on the phone as the phone's contacts app does. */
    static void addContact(ContentResolver resolver, String name, String number) throws Exception {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
        operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, name).build());
        operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, number).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        resolver.applyBatch(ContactsContract.AUTHORITY, operations);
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
