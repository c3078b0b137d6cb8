package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.widget.TextView;

import app.backup2.LocalSyncBaseOperator;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.sdk.apps.backup.entity.BackupItem;
import com.tencent.belnonor.sdk.apps.localprocessor.BackupTaskUtil;
import com.tencent.belnonor.ui.LocalSyncDeleteHistoryVersionDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * History versions of local backups: after ten backups of the backup page, the next first asks to
 * drop the oldest, and after the OK the oldest is gone and the new one is kept in its place.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class LocalBackupHistoryTest {

    @Test
    public void backupOverTheLimitDropsTheOldestVersion() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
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
            clickText(host.top().getWindow().getDecorView(), "数据管理");
            host.run(1000);
            clickText(host.top().getWindow().getDecorView(), "通讯录");
            host.run(2000);
            host.click(R.id.btn_sync_locahost, 1000);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "仍然使用");
            host.run(2000);
            // Ten backups of the app, kept as ten versions; the oldest folder is named first. Each
            // backup's 确定 goes back to the type page that is open.
            host.launchModes = true;
            for (int i = 1; i <= 10; i++) {
                backUpTheApp(host);
                assertNotNull("no backup success dialog", done(host));
                assertEquals(i, versions().length);
                clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
                host.run(1000);
            }
            String oldest = versions()[0];
            backUpTheApp(host);
            assertEquals(LocalSyncDeleteHistoryVersionDialog.class, host.top().getClass());
            host.click(R.id.BtnOK, 500);
            assertNotNull("no backup success dialog", done(host));
            List<BackupItem> versions = BackupTaskUtil.listBackups();
            assertEquals(10, versions.size());
            assertFalse(Arrays.asList(versions()).contains(oldest));
            assertEquals(1, versions.get(0).getVersion());
        } finally {
            host.close();
        }
    }

    /** 备份到本机 of the backup type page, the app ticked in the app group, and 开始备份. */
    private static void backUpTheApp(AppHost host) throws InterruptedException {
        host.click(R.id.buttonBackToSD, 2000);
        Activity backup = host.top();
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
        host.click(R.id.btn_sync, 1000);
    }

    /** The dialog that says the backup is done, once it shows. */
    private static View done(AppHost host) throws InterruptedException {
        View done = null;
        for (int i = 0; i < 200 && done == null; i++) {
            Thread.sleep(100);
            host.run(250);
            Dialog dialog = ShadowDialog.getLatestDialog();
            done = dialog != null && dialog.isShowing() ? findText(dialog.getWindow().getDecorView(), "查看备份详情") : null;
        }
        return done;
    }

    /** The version folders of the backup folder, oldest first. */
    private static String[] versions() {
        String[] names = new File(LocalSyncBaseOperator.backupDir).list();
        Arrays.sort(names);
        return names;
    }

    private static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no entry " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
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
