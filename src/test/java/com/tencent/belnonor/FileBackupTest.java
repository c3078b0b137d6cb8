package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tencent.belnonor.apps.outerentry.FileOuterShareBackupActivity;
import com.tencent.belnonor.apps.obterel.functionmodule.historyandrecommend.ui.transfercenter.FileTransferCenterActivity;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.ui.main.FileHomeActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import androidx.recyclerview.widget.RecyclerView;

import account.AccountInfo2;
import app.ui.util.MiuiJumpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The file tab's local files: a file is picked from the list and backed up (which asks for a login
 * first); the add button opens the upload centre; the file home screen opens on its pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class FileBackupTest {

    @Test
    public void pickedLocalFileIsBackedUpAfterLogin() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openFileTab(host);
            host.screenshot(new File("target/files/local-list.png"));
            AppHost.tap(findRowCheckBox(home.getWindow().getDecorView(), "report.pdf"));
            host.run(2000);
            assertTrue(host.texts().toString(), host.texts().contains("已选择 1 项"));
            host.click(R.id.backup_layout, 2000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The backup is started on a background thread, which then asks for a login.
            for (int i = 0; i < 100 && !(dialog != null && dialog.isShowing()
                    && findText(dialog.getWindow().getDecorView(), "登录后才能备份文件") != null); i++) {
                Thread.sleep(100);
                host.run(250);
                dialog = ShadowDialog.getLatestDialog();
            }
            assertTrue(dialog.isShowing());
            assertNotNull(findText(dialog.getWindow().getDecorView(), "登录后才能备份文件"));
        } finally {
            forgetFiles();
            host.close();
        }
    }

    /**
     * Another app shares a file (the share sheet hands the app a content URI of that app's file
     * provider): signed in, the share page names the file, and its 立即备份 puts it in the server's store.
     */
    @Test
    public void fileSharedByAnotherAppIsBackedUp() throws Exception {
        ContactCloudSyncTest.phone("5e1f00a2c3d4b5a6");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/minutes.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "minutes of the meeting".getBytes(StandardCharsets.UTF_8));
        AppHost host = new AppHost();
        try {
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138094");
            Robolectric.setupContentProvider(OtherAppFiles.class, "com.example.files.fileprovider");
            Uri uri = Uri.parse("content://com.example.files.fileprovider/external_files/Download/minutes.pdf");
            Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, uri)
                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    .setClassName(RuntimeEnvironment.getApplication(), FileOuterShareBackupActivity.class.getName());
            send.setClipData(ClipData.newRawUri("", uri));
            host.start(send, 2000);
            assertEquals(FileOuterShareBackupActivity.class, host.top().getClass());
            assertEquals("minutes.pdf", String.valueOf(((TextView) host.top().findViewById(R.id.tv_outer_file_name)).getText()));
            host.screenshot(new File("target/files/share-backup.png"));
            host.click(R.id.btn_outer_file_backup, 5000);
            // The phone is on a mobile network: the app asks before it spends data, unless the user
            // said yes to that already while the app ran.
            File objects = new File(host.server.getDataDir(), "cos");
            ContactTools.waitUntil(host, () -> stored(objects, "minutes of the meeting") || ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing() && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即上传") != null);
            if (!stored(objects, "minutes of the meeting")) {
                ContactTools.clickText(host, ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即上传");
            }
            ContactTools.waitUntil(host, () -> stored(objects, "minutes of the meeting"));
            assertTrue(stored(objects, "minutes of the meeting"));
        } finally {
            file.delete();
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** Another app's file provider: its root external_files is the phone's storage. */
    public static class OtherAppFiles extends ContentProvider {

        private static File file(Uri uri) {
            return new File(Environment.getExternalStorageDirectory(), uri.getPath().replaceFirst("^/external_files/", ""));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{file(uri).getName(), file(uri).length()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return URLConnection.guessContentTypeFromName(file(uri).getName());
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** Whether a file under the folder holds the text. */
    private static boolean stored(File folder, String text) {
        File[] files = folder.listFiles();
        for (File f : files == null ? new File[0] : files) {
            try {
                if (f.isDirectory() ? stored(f, text) : text.equals(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8))) {
                    return true;
                }
            } catch (java.nio.file.NoSuchFileException e) {
                // An upload's part file, renamed to the object as it ends.
            } catch (java.io.IOException e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }

    @Test
    public void addButtonOpensUploadCentreAndFileHomeOpens() throws Exception {
        AppHost host = new AppHost();
        try {
            openFileTab(host);
            host.click(R.id.add_image, 2000);
            assertEquals(FileTransferCenterActivity.class, host.top().getClass());
            assertTrue(host.texts().toString(), host.texts().contains("上传中（0）"));
            host.back(500);
            // The app's link to file conversion opens the file home on its conversion page.
            host.start(new Intent(Intent.ACTION_VIEW, Uri.parse("belnonor://pdf_conversion")), 2000);
            assertEquals(FileHomeActivity.class, host.top().getClass());
        } finally {
            forgetFiles();
            host.close();
        }
    }

    private static Activity openFileTab(AppHost host) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/report.pdf");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[2048]);
        }
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.back(1000);
        }
        Activity home = host.top();
        View tab = findText(home.getWindow().getDecorView(), "文件管理");
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        AppHost.tap(tab);
        // The local files are scanned on a background thread.
        for (int i = 0; i < 100 && findRowCheckBox(home.getWindow().getDecorView(), "report.pdf") == null; i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertNotNull("no local file row", findRowCheckBox(home.getWindow().getDecorView(), "report.pdf"));
        return home;
    }

    /** The external scanner keeps the storage root it first saw: later tests in this JVM would list the file. */
    private static void forgetFiles() {
        new File(Environment.getExternalStorageDirectory(), "Download/report.pdf").delete();
    }

    /** The check box of the list row that shows the text, or null. */
    private static View findRowCheckBox(View root, String text) {
        View row = findText(root, text);
        while (row != null && !(row.getParent() instanceof RecyclerView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        return row == null ? null : row.findViewById(R.id.file_checkbox);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
