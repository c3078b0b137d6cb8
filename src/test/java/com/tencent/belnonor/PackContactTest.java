package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.RawContacts;
import android.widget.TextView;

import app.transfer.BackupItem;
import com.tencent.belnonor.apps.importandexport.contactexport.ContactExporter;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.ui.packcontact.PackContactActivity;
import com.tencent.belnonor.ui.packcontact.PimLocalProtocolHelper;

import account.AccountInfo2;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Packed contacts: a pack file of the app's export, which another app opens with this app (signed
 * in), opens the pack-contacts screen, which reads the file and offers to import the contacts it
 * holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class PackContactTest {

    @Test
    public void packFileOffersItsContactsForImport() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            ContactTools.add("Li Lei", null, "13800000001");
            ContactTools.add("Han Mei", null, "13800000002");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138084");
            // The app packs the phone's two contacts: 通讯录 › 导出联系人, all, as vCard.
            ContactTools.openContactTools(host, home);
            host.click(R.id.btn_pack_contacts, 2000);
            host.click(R.id.rl_contact_export, 2000);
            ContactTools.waitUntil(host, () -> host.texts().contains("Han Mei"));
            host.click(R.id.selectall, 500);
            host.click(R.id.next, 1000);
            host.click(R.id.next, 1000);
            ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "vCard");
            ContactTools.waitUntil(host, () -> ContactExporter.getExportPath() != null && new File(ContactExporter.getExportPath()).length() > 0);
            File pack = new File(ContactExporter.getExportPath());
            while (host.top() != home) {
                host.back(1000);
            }
            // The phone's contacts app deletes them.
            ContactTools.resolver().delete(RawContacts.CONTENT_URI, null, null);
            assertEquals(0, ContactTools.count());
            // Another app (a file manager) opens the pack file: the phone hands its VIEW to the entry the manifest names for it.
            host.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pack)), 1000);
            // The pack file is read on a background thread.
            ContactTools.waitUntil(host, () -> host.top() instanceof PackContactActivity && "0个分组2个联系人".equals(
                    String.valueOf(((TextView) host.top().findViewById(R.id.pack_text_top_small)).getText())));
            assertEquals(PackContactActivity.class, host.top().getClass());
            assertEquals("0个分组2个联系人",
                    String.valueOf(((TextView) host.top().findViewById(R.id.pack_text_top_small)).getText()));
            // 导入: the two contacts come onto the phone.
            host.click(R.id.bottom_btn_left, 1000);
            ContactTools.waitUntil(host, () -> ContactTools.count() == 2);
            assertEquals(2, ContactTools.count());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A pack whose first contact carries a large photo (its vCard alone is over the 800 KB of a
     * pack block) still brings all its contacts onto the phone.
     */
    @Test
    public void packStartingWithALargePhotoImportsAllItsContacts() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        File pack = new File(Environment.getExternalStorageDirectory(), "Download/family.vcf.bz");
        pack.getParentFile().mkdirs();
        byte[] photo = new byte[640 * 1024];
        new Random(7).nextBytes(photo);
        List<BackupItem> contacts = new ArrayList<>();
        VCardCodec codec = VCardCodec.getVCard(1);
        contacts.add(codec.parseVcard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Li;Lei;;;\r\nFN:Li Lei\r\nTEL;CELL:13800000001\r\n"
                + "PHOTO;ENCODING=BASE64:" + Base64.getEncoder().encodeToString(photo) + "\r\n\r\nEND:VCARD\r\n"));
        contacts.add(codec.parseVcard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Han;Mei;;;\r\nFN:Han Mei\r\nTEL;CELL:13800000002\r\nEND:VCARD\r\n"));
        PimLocalProtocolHelper writer = new PimLocalProtocolHelper(RuntimeEnvironment.getApplication());
        assertEquals(25, writer.writeFile(contacts, pack.getPath(), 2, 0).what);
        writer.closeOutput();
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138084");
            host.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(pack)), 1000);
            ContactTools.waitUntil(host, () -> host.top() instanceof PackContactActivity && "0个分组2个联系人".equals(
                    String.valueOf(((TextView) host.top().findViewById(R.id.pack_text_top_small)).getText())));
            assertEquals(PackContactActivity.class, host.top().getClass());
            // 导入: both contacts come onto the phone.
            host.click(R.id.bottom_btn_left, 1000);
            ContactTools.waitUntil(host, () -> ContactTools.count() == 2);
            assertEquals(Arrays.asList("Han Mei", "Li Lei"), ContactCloudSyncTest.phoneContacts());
        } finally {
            pack.delete();
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }
}
