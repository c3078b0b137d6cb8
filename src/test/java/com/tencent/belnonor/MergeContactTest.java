package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.tencent.belnonor.apps.mergecontact.MergeContactAutoActivity;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 通讯录 › 合并联系人 on the phone's contacts: on the first run (the first-run login left) and on
 * the next start of the app on the same phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class MergeContactTest {

    @Test
    public void duplicatesAreProposedAndMergedOnTheFirstRunAndAfterARestart() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        for (int start = 0; start < 2; start++) {
            AppHost host = new AppHost();
            try {
                ContactTools.addDuplicates();
                ContactTools.add("周八", null, "13800000081", "13800000082", "13800000083");
                Activity home = ContactCloudSyncTest.openHome(host);
                ContactTools.openContactTools(host, home);
                ContactTools.clickText(host, host.top().getWindow().getDecorView(), "合并联系人");
                host.run(1000);
                assertEquals(MergeContactAutoActivity.class, host.top().getClass());
                // The duplicates are looked for on a background thread.
                ContactTools.waitUntil(host, () -> host.texts().contains("自动合并 (2)"));
                assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("王五", "赵六", "自动合并 (2)")));
                assertEquals(2, host.texts().stream().filter("王五"::equals).count());
                assertEquals(2, host.texts().stream().filter("赵六"::equals).count());
                host.click(R.id.btn_merge_auto, 1000);
                // The button turns as the result comes; its list shows at the next frame.
                ContactTools.waitUntil(host, () -> host.texts().containsAll(Arrays.asList("合并完成", "13800000021，13800000022")));
                assertTrue(host.texts().toString(), host.texts().contains("13800000021，13800000022"));
                assertEquals(Arrays.asList("周八", "王五", "赵六", "钱七"), ContactCloudSyncTest.phoneContacts());
            } finally {
                host.close();
            }
        }
    }

    /**
     * A contact saved with its display name alone, merged with one of the same name whose family
     * and given names are set: the merged contact keeps them.
     */
    @Test
    public void mergedContactKeepsTheOtherOnesStructuredName() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            ContactTools.add("孙九", null, "13800000091");
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).build());
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, "孙九")
                    .withValue(StructuredName.FAMILY_NAME, "孙").withValue(StructuredName.GIVEN_NAME, "九").build());
            operations.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, "13800000092").withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
            ContactTools.resolver().applyBatch(ContactsContract.AUTHORITY, operations);
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactTools.openContactTools(host, home);
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "合并联系人");
            host.run(1000);
            ContactTools.waitUntil(host, () -> host.texts().contains("自动合并 (1)"));
            host.click(R.id.btn_merge_auto, 1000);
            ContactTools.waitUntil(host, () -> host.texts().contains("合并完成"));
            assertEquals(Arrays.asList("孙九"), ContactCloudSyncTest.phoneContacts());
            try (Cursor c = ContactTools.resolver().query(Data.CONTENT_URI, new String[]{StructuredName.FAMILY_NAME, StructuredName.GIVEN_NAME},
                    Data.MIMETYPE + "=?", new String[]{StructuredName.CONTENT_ITEM_TYPE}, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("孙", c.getString(0));
                assertEquals("九", c.getString(1));
            }
        } finally {
            host.close();
        }
    }
}
