package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import app.backup2.LocalSyncBaseOperator;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.ui.HistoryVersionActivity;
import com.tencent.belnonor.ui.LocalSyncActivity;
import com.tencent.belnonor.ui.LocalSyncTypeSelect;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Local backup to the storage card: an app chosen on the backup screen is copied there, and the
 * restore side then lists the new backup as a history version.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LocalBackupTest {

    @Test
    public void chosenAppIsBackedUpAndListedForRestore() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        deleteAll(new File(LocalSyncBaseOperator.backupDir));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[]{'P', 'K', 3, 4});
        }
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.sourceDir = apk.getPath();
        notes.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);

        AppHost host = new AppHost();
        try {
            host.start(5000);
            if (host.top() instanceof PrivacyDialogActivity) {
                host.click(R.id.privacy_confirm, 3000);
            }
            host.back(1000);
            clickText(host.top(), "数据管理");
            host.run(1000);
            clickText(host.top(), "通讯录");
            host.run(2000);
            host.click(R.id.btn_sync_locahost, 1000);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "仍然使用");
            host.run(2000);
            assertEquals(LocalSyncTypeSelect.class, host.top().getClass());
            host.click(R.id.buttonBackToSD, 2000);
            Activity backup = host.top();
            assertEquals(LocalSyncActivity.class, backup.getClass());
            ExpandableListView items = backup.findViewById(R.id.listview_sync_item);
            int apps = items.getExpandableListAdapter().getGroupCount() - 1;
            // The app list loads on a background thread; then the app group's row unfolds it.
            View group = null;
            for (int i = 0; i < 100 && (group == null || !group.isEnabled()); i++) {
                Thread.sleep(100);
                host.run(250);
                group = items.getChildAt(items.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(apps))
                        - items.getFirstVisiblePosition());
            }
            AppHost.tap(group);
            for (int i = 0; i < 100 && findText(backup.getWindow().getDecorView(), "com.example.notes") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            clickText(backup.getWindow().getDecorView(), "com.example.notes");
            host.run(500);
            assertTrue(backup.findViewById(R.id.btn_sync).isEnabled());
            host.click(R.id.btn_sync, 500);
            View detail = null;
            for (int i = 0; i < 200 && detail == null; i++) {
                Thread.sleep(100);
                host.run(250);
                Dialog dialog = ShadowDialog.getLatestDialog();
                detail = dialog != null && dialog.isShowing() ? findText(dialog.getWindow().getDecorView(), "查看备份详情") : null;
            }
            assertNotNull("no backup success dialog", detail);
            clickText(detail, "查看备份详情");
            host.run(2000);
            assertEquals(HistoryVersionActivity.class, host.top().getClass());
            ListView versions = host.top().findViewById(R.id.listview_history_version);
            assertEquals(1, versions.getAdapter().getCount());
            AppHost.tap(versions.getChildAt(0));
            host.run(2000);
            assertEquals(LocalSyncActivity.class, host.top().getClass());
            assertEquals(LocalSyncActivity.LOCAL_SYNC_TYPE_RESTORE,
                    host.top().getIntent().getIntExtra(LocalSyncActivity.INTENT_EXTRA_LOCAL_SYNC_TYPE, -1));
        } finally {
            host.close();
        }
    }

    private static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no entry " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }

    /** Backups of an earlier test in this JVM: the backup folder is fixed when its class loads. */
    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }


    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
