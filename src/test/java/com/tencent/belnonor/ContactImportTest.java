package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import app.transfer.BackupItem;
import file.localpath.PathResolver;
import com.tencent.belnonor.apps.importandexport.contactimport.ContactPreViewActivity;
import com.tencent.belnonor.apps.importandexport.contactimport.LocalContactFileSelectActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.dao.object.VCardCodec;
import com.tencent.belnonor.ui.packcontact.PimLocalProtocolHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Contact import: a contacts file opened with the app is read and its contacts are shown for
 * import.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class ContactImportTest {

    @Test
    public void openedContactsFileIsPreviewedForImport() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/friends.vcf.bz");
        file.getParentFile().mkdirs();
        List<BackupItem> contacts = new ArrayList<>();
        VCardCodec codec = VCardCodec.getVCard(1);
        contacts.add(codec.parseVcard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Li;Lei;;;\r\nFN:Li Lei\r\nTEL;CELL:13800000001\r\nEND:VCARD\r\n"));
        contacts.add(codec.parseVcard("BEGIN:VCARD\r\nVERSION:2.1\r\nN:Han;Mei;;;\r\nFN:Han Mei\r\nTEL;CELL:13800000002\r\nEND:VCARD\r\n"));
        PimLocalProtocolHelper writer = new PimLocalProtocolHelper(RuntimeEnvironment.getApplication());
        assertEquals(25, writer.writeFile(contacts, file.getPath(), 2, 0).what);
        writer.closeOutput();
        // A device's resolver refuses the bare paths the import opens (the intent's path and the
        // one PathResolver makes of it), and the app then reads the file itself; Robolectric's
        // resolver hands out an unreadable stream unless told the file.
        for (String path : new String[]{file.getPath(),
                PathResolver.resolvePath(RuntimeEnvironment.getApplication(), Uri.fromFile(file))}) {
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(
                    Uri.parse(path), () -> open(file));
        }

        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            host.top().onBackPressed();
            host.run(1000);
            Intent open = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
            open.setClass(host.top(), LocalContactFileSelectActivity.class);
            host.top().startActivity(open);
            for (int i = 0; i < 100 && !(host.top() instanceof ContactPreViewActivity); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            host.run(1000);
            // The preview reads the file on a background thread.
            for (int i = 0; i < 100 && !(host.texts().contains("Li Lei") && host.texts().contains("Han Mei")); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(ContactPreViewActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains("Li Lei") && host.texts().contains("Han Mei"));
            // The screen reads a VIEW file twice (the intent data and the VIEW action each start an
            // import); the second read ends before this test's resolver is gone.
            for (int i = 0; i < 100 && Collections.frequency(host.history, ContactPreViewActivity.class.getName()) < 2; i++) {
                Thread.sleep(100);
                host.run(250);
            }
        } finally {
            host.close();
        }
    }

    private static InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
