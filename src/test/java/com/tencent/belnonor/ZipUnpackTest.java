package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.epzip.activity.BeginUnzipActivity;
import com.tencent.belnonor.ui.epzip.activity.GuideActivity;
import com.tencent.belnonor.ui.epzip.activity.OuterUnzipLaunchActivity;
import com.tencent.belnonor.ui.epzip.activity.SelectFileActivity;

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

import unzip.UnzipIntentBuilder;

/**
 * The unzip pages: the picker lists the archives in the Download folder, the chosen one opens on
 * the archive page, and unpacking writes its entries to the app's unzip folder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h3000dp-xhdpi")
public class ZipUnpackTest {

    @Test
    public void pickerListsTheArchiveAndItIsUnpacked() throws Exception {
        File zip = archive("photos.zip", "a.txt", "hello", "dir/b.txt", "second file");
        AppHost host = new AppHost();
        try {
            startApp(host);
            host.top().startActivity(new Intent(host.top(), SelectFileActivity.class).putExtra("PICK_ZIP_FILE_FROM", 1));
            host.run(1000);
            assertEquals(SelectFileActivity.class, host.top().getClass());
            RecyclerView list = host.top().findViewById(R.id.file_list);
            for (int i = 0; i < 50 && (list.getAdapter() == null || list.getAdapter().getItemCount() == 0); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(1, list.getAdapter().getItemCount());
            assertFalse(host.top().findViewById(R.id.confirm_button).isEnabled());
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
            assertNotNull(row);
            assertEquals("photos.zip", ((TextView) row.itemView.findViewById(R.id.epzip_file_name)).getText().toString());
            AppHost.tap(row.itemView);
            host.run(250);
            assertTrue(host.top().findViewById(R.id.confirm_button).isEnabled());
            host.click(R.id.confirm_button, 1000);

            Activity page = host.top();
            assertEquals(BeginUnzipActivity.class, page.getClass());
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
     * A file shared by another app opens on the archive page; an entry that would land outside
     * the unzip folder makes the unpacking fail and writes nothing outside it.
     */
    @Test
    public void entryLeavingTheUnzipFolderFailsTheUnpacking() throws Exception {
        File zip = archive("evil.zip", "ok.txt", "fine", "../escaped.txt", "outside");
        AppHost host = new AppHost();
        try {
            startApp(host);
            host.top().startActivity(new Intent(Intent.ACTION_VIEW)
                    .setClass(host.top(), OuterUnzipLaunchActivity.class)
                    .setDataAndType(Uri.fromFile(zip), "application/zip"));
            host.run(1000);
            Activity page = host.top();
            assertEquals(OuterUnzipLaunchActivity.class, page.getClass());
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

    /**
     * The guide to adding files walks through its steps; at the last one its button offers the
     * chat apps. The archive page's delete asks for confirmation first.
     */
    @Test
    public void guideAndDeleteConfirmationOpen() throws Exception {
        File zip = archive("notes.zip", "n.txt", "note");
        AppHost host = new AppHost();
        try {
            startApp(host);
            host.top().startActivity(new Intent(host.top(), GuideActivity.class).putExtra("GUIDE_FROM", 0));
            host.run(1000);
            assertEquals(GuideActivity.class, host.top().getClass());
            ViewPager2 pager = host.top().findViewById(R.id.view_pager);
            assertEquals(3, pager.getAdapter().getItemCount());
            View button = host.top().findViewById(R.id.guide_button);
            pager.setCurrentItem(2, false);
            host.run(500);
            assertEquals(View.VISIBLE, button.getVisibility());
            host.click(R.id.guide_button, 500);
            Dialog chooser = ShadowDialog.getLatestDialog();
            assertTrue(chooser.isShowing());
            assertNotNull(chooser.findViewById(R.id.ll_open_wechat));
            chooser.dismiss();
            host.top().onBackPressed();
            host.run(500);

            host.top().startActivity(UnzipIntentBuilder.build(host.top(), zip.getAbsolutePath(), UnzipIntentBuilder.Source.Picker));
            host.run(1000);
            Activity page = host.top();
            assertEquals(BeginUnzipActivity.class, page.getClass());
            host.click(R.id.delete, 500);
            Dialog confirm = ShadowDialog.getLatestDialog();
            assertTrue(confirm.isShowing());
            confirm.dismiss();
            host.run(250);
            assertTrue(zip.exists());
        } finally {
            host.close();
            zip.delete();
        }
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
