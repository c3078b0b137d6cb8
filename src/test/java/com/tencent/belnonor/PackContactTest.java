package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import app.transfer.BackupItem;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.ui.packcontact.PackContactActivity;
import com.tencent.belnonor.ui.packcontact.PimLocalProtocolHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Packed contacts: a pack file handed to the app opens the pack-contacts screen, which reads the
 * file and offers to import the contacts it holds.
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

        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            host.top().onBackPressed();
            host.run(1000);
            Intent open = new Intent(PackContactActivity.ACTION_FILE_PACK_CONTACT, Uri.fromFile(pack));
            open.setClass(host.top(), PackContactActivity.class);
            host.top().startActivity(open);
            // The pack file is read on a background thread.
            for (int i = 0; i < 100 && !(host.top() instanceof PackContactActivity && "0个分组2个联系人".equals(
                    String.valueOf(((TextView) host.top().findViewById(R.id.pack_text_top_small)).getText()))); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(PackContactActivity.class, host.top().getClass());
            assertEquals("0个分组2个联系人",
                    String.valueOf(((TextView) host.top().findViewById(R.id.pack_text_top_small)).getText()));
        } finally {
            host.close();
        }
    }
}
