package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import app.transfer.BackupItem;
import com.tencent.belnonor.apps.importandexport.contactimport.ContactPreViewActivity;
import com.tencent.belnonor.apps.importandexport.contactimport.LocalContactFileSelectActivity;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.ui.packcontact.PimLocalProtocolHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import account.AccountInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Contact import from the phone (通讯录 › 导入联系人 › 从手机导入): the contacts file in the
 * phone's download folder is found, read, shown and its contacts are added to the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class ContactImportTest {

    @Test
    public void contactsFileOnThePhoneIsFoundAndImported() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        File file = new File(Environment.getExternalStorageDirectory(), "Download/friends.vcf");
        file.getParentFile().mkdirs();
        // Two vCards in the contacts file format the app reads and writes (its export, its packs).
        List<BackupItem> contacts = new ArrayList<>();
        VCardCodec codec = VCardCodec.getVCard(1);
        contacts.add(codec.parseVcard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Li;Lei;;;\r\nFN:Li Lei\r\nTEL;CELL:13800000001\r\nEND:VCARD\r\n"));
        contacts.add(codec.parseVcard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Han;Mei;;;\r\nFN:Han Mei\r\nTEL;CELL:13800000002\r\nEND:VCARD\r\n"));
        PimLocalProtocolHelper writer = new PimLocalProtocolHelper(RuntimeEnvironment.getApplication());
        assertEquals(25, writer.writeFile(contacts, file.getPath(), 2, 0).what);
        writer.closeOutput();
        AppHost host = new AppHost();
        try {
            ContactTools.add("钱七", null, "13800000031");
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138024");
            ContactTools.openContactTools(host, home);
            host.click(R.id.btn_pack_contacts, 2000);
            host.click(R.id.rl_contact_import, 1000);
            host.click(R.id.rl_import_from_phone_entry, 2000);
            assertEquals(LocalContactFileSelectActivity.class, host.top().getClass());
            // The phone's files are scanned in the background.
            ContactTools.waitUntil(host, () -> host.texts().contains("friends.vcf"));
            ContactTools.clickText(host, host.top().getWindow().getDecorView(), "friends.vcf");
            host.run(500);
            host.click(R.id.btn_contact_file_next_step, 1000);
            ContactTools.waitUntil(host, () -> host.top() instanceof ContactPreViewActivity
                    && host.texts().containsAll(Arrays.asList("Li Lei", "Han Mei")));
            assertTrue(host.texts().toString(), host.texts().containsAll(Arrays.asList("Li Lei", "Han Mei")));
            host.click(R.id.tv_contact_pre_view_next_step, 1000);
            ContactTools.waitUntil(host, () -> host.texts().contains("2个联系人导入成功"));
            assertTrue(host.texts().toString(), host.texts().contains("2个联系人导入成功"));
            assertEquals(Arrays.asList("Han Mei", "Li Lei", "钱七"), ContactCloudSyncTest.phoneContacts());
        } finally {
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }
}
