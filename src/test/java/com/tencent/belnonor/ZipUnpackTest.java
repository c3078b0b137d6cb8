package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.epzip.activity.OuterUnzipLaunchActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The unzip pages: an archive opened from a file manager shows on the archive page, and unpacking
 * writes its entries to the app's unzip folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class ZipUnpackTest {

    @Test
    public void archiveOpenedFromAFileManagerIsUnpacked() throws Exception {
        File zip = archive("photos.zip", "a.txt", "hello", "dir/b.txt", "second file");
        AppHost host = new AppHost();
        try {
            startApp(host);
            Activity page = openFromFileManager(host, zip);
            assertEquals("photos.zip", ((TextView) page.findViewById(R.id.name)).getText().toString());
            host.click(R.id.action, 500);
            File out = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "epzip/unzip/photos");
            File b = new File(out, "dir/b.txt");
            for (int i = 0; i < 50 && !b.exists(); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            host.run(500);
            assertEquals("hello", new String(Files.readAllBytes(new File(out, "a.txt").toPath()), StandardCharsets.UTF_8));
            assertEquals("second file", new String(Files.readAllBytes(b.toPath()), StandardCharsets.UTF_8));
            // Done, the page is ready again and offers to unpack.
            assertEquals(app().getString(R.string.unzip), ((TextView) page.findViewById(R.id.action)).getText().toString());
        } finally {
            host.close();
            zip.delete();
        }
    }

    /**
     * An entry that would land outside the unzip folder makes the unpacking fail and writes
     * nothing outside it.
     */
    @Test
    public void entryLeavingTheUnzipFolderFailsTheUnpacking() throws Exception {
        File zip = archive("evil.zip", "ok.txt", "fine", "../escaped.txt", "outside");
        AppHost host = new AppHost();
        try {
            startApp(host);
            Activity page = openFromFileManager(host, zip);
            assertEquals("evil.zip", ((TextView) page.findViewById(R.id.name)).getText().toString());
            host.click(R.id.action, 500);
            TextView action = page.findViewById(R.id.action);
            String retry = app().getString(R.string.retry);
            for (int i = 0; i < 50 && !retry.contentEquals(action.getText()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(retry, action.getText().toString());
            File unzipRoot = new File(app().getExternalFilesDir(null), "epzip/unzip");
            assertFalse(new File(unzipRoot, "escaped.txt").exists());
            assertFalse(new File(unzipRoot, "evil").exists());
        } finally {
            host.close();
            zip.delete();
        }
    }

    /** The archive page's delete asks for confirmation first; cancelled, the user's file stays. */
    @Test
    public void deleteAsksForConfirmation() throws Exception {
        File zip = archive("notes.zip", "n.txt", "note");
        AppHost host = new AppHost();
        try {
            startApp(host);
            openFromFileManager(host, zip);
            host.click(R.id.delete, 500);
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(confirm.isShowing());
            AppHost.tap(confirm.findViewById(R.id.tv_cancel));
            host.run(250);
            assertFalse(confirm.isShowing());
            assertTrue(zip.exists());
        } finally {
            host.close();
            zip.delete();
        }
    }

    /**
     * A file manager opens the archive: of the apps the phone offers for it (those whose manifest
     * takes zip files), the user picks the app's unzip page.
     */
    private static Activity openFromFileManager(AppHost host, File zip) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(zip), "application/zip");
        for (ResolveInfo offered : app().getPackageManager().queryIntentActivities(view, 0)) {
            if (offered.activityInfo.name.equals(OuterUnzipLaunchActivity.class.getName())) {
                view.setClassName(offered.activityInfo.packageName, offered.activityInfo.name);
            }
        }
        Activity page = host.start(view, 1000);
        assertEquals(OuterUnzipLaunchActivity.class, page.getClass());
        return page;
    }

    private static void startApp(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A zip in the shared Download folder with the given (name, text) entries. */
    private static File archive(String name, String... entries) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        assertTrue(dir.isDirectory() || dir.mkdirs());
        File zip = new File(dir, name);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip;
    }
}
