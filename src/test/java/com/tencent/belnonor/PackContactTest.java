package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.transfer.BackupItem;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.ui.packcontact.PackContactActivity;
import com.tencent.belnonor.ui.packcontact.PimLocalProtocolHelper;
import com.tencent.belnonor.wxapi.WXEntryActivity;

import account.AccountInfo2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Packed contacts: a pack file another app opens with this app (signed in) opens the pack-contacts
 * screen, which reads the file and offers to import the contacts it holds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class PackContactTest {

    @Test
    public void packFileOffersItsContactsForImport() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File pack = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "friends.pcf");
        List<BackupItem> contacts = new ArrayList<>();
        VCardCodec codec = VCardCodec.getVCard(1);
        contacts.add(codec.parseVcard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Li;Lei;;;\r\nTEL;CELL:13800000001\r\nEND:VCARD\r\n"));
        contacts.add(codec.parseVcard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Han;Mei;;;\r\nTEL;CELL:13800000002\r\nEND:VCARD\r\n"));
        PimLocalProtocolHelper writer = new PimLocalProtocolHelper(RuntimeEnvironment.getApplication());
        assertEquals(25, writer.writeFile(contacts, pack.getPath(), 2, 0).what);
        writer.closeOutput();

        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138084");
            // Another app (a file manager) opens the pack file with the app's exported entry.
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(pack));
            open.setClass(home, WXEntryActivity.class);
            home.startActivity(open);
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
}
