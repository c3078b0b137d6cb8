package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.file.ui.cloud.CloudFileListActivity;
import com.tencent.belnonor.file.ui.cloud.CloudFragment;
import com.tencent.belnonor.file.ui.cloud.SelectedCloudFileFragment;
import com.tencent.belnonor.file.ui.cloudfiledetail.CloudFileDetailActivity;
import com.tencent.belnonor.file.ui.search.ui.SpaceCloudFileSelectedActivity;
import com.tencent.belnonor.file.ui.share.DownloadAndShareProcessActivity;
import com.tencent.belnonor.filescanner.LocalFileInfo;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.protocol.CloudFileInfo;
import com.tencent.protocol.CloudFolderInfo;
import com.tencent.protocol.CreateFolderCallback;
import com.tencent.protocol.DeleteFolderCallback;
import com.tencent.protocol.FileOperateRepo;
import com.tencent.protocol.ListFilesCallback;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import account.AccountInfo2;
import app.upload.FileUploadCenter;
import download.DownloadItem2;
import download.DownloadPaths;
import download.FileDownloadCenter;
import app.ui.util.MiuiJumpUtil;
import login.ui.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The file tab's cloud page, on the local replacement of the app's server: a file backed up from
 * the local page, shared first through 分享 › 更多 to an app of the phone, is uploaded to the
 * cloud's object store and listed on the cloud page, and its
 * 下载 brings it back; then, by
 * their words, the + sheet and the input dialog make a folder, the folder's menu renames and
 * deletes it, and the selection page of the file shares and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, qualifiers = "w360dp-h640dp-xhdpi")
public class CloudFileTest {

    @Test
    public void fileBackedUpFromLocalPageIsListedAndHandledInCloud() throws Exception {
        // A phone that never synced (the sync map's folders outlive a test in this JVM).
        ContactCloudSyncTest.emptyPhone();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a6");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/report.pdf");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("a report of some pages".getBytes("UTF-8"));
        }
        // A file listed next to it and not picked stays on the phone only.
        File other = new File(file.getParentFile(), "notes.docx");
        Files.write(other.toPath(), new byte[2048]);
        fileTaker("com.example.mail", "Mail");
        fileTaker("com.example.reader", "Reader");
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            logIn(host, home);
            clickText(host, "文件管理");
            for (int i = 0; i < 100 && findRowCheckBox(home.getWindow().getDecorView(), "report.pdf") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            // 分享 › 更多 lists the phone's apps that take the file; the one picked gets it.
            AppHost.tap(findRowCheckBox(home.getWindow().getDecorView(), "report.pdf"));
            host.run(1000);
            clickText(host, "分享");
            host.run(1000);
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更多");
            host.run(1000);
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Mail");
            host.run(1000);
            Intent sent = host.outside.get(host.outside.size() - 1);
            assertEquals(Intent.ACTION_SEND + " com.example.mail", sent.getAction() + " " + sent.getComponent().getPackageName());
            AppHost.tap(findRowCheckBox(home.getWindow().getDecorView(), "report.pdf"));
            host.run(1000);
            host.click(R.id.backup_layout, 2000);
            for (int i = 0; i < 60; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            // The phone is on a mobile network: the app asks before it spends data.
            Dialog warning = ShadowDialog.getLatestDialog();
            assertTrue(warning != null && warning.isShowing());
            View now = findText(warning.getWindow().getDecorView(), "立即上传");
            while (!now.hasOnClickListeners()) {
                now = (View) now.getParent();
            }
            AppHost.tap(now);
            clickText(host, "云端");
            host.run(2000);
            Fragment cloud = find(((FragmentActivity) home).getSupportFragmentManager(), CloudFragment.class);
            assertNotNull(cloud);
            // The upload runs on background threads in real time; the page lists it once recorded.
            for (int i = 0; i < 100 && findText(cloud.getView(), "report.pdf") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertNotNull(findText(cloud.getView(), "report.pdf"));
            assertNull(findText(cloud.getView(), "notes.docx"));
            // The phone's copy is gone; the cloud file, opened, is saved by its 下载 into the
            // phone's download folder.
            file.delete();
            View row = findText(cloud.getView(), "report.pdf");
            while (!row.hasOnClickListeners()) {
                row = (View) row.getParent();
            }
            AppHost.tap(row);
            host.run(2000);
            assertEquals(CloudFileDetailActivity.class, host.top().getClass());
            clickText(host, "下载");
            File saved = new File(DownloadPaths.DOWNLOAD_DIR, "report.pdf");
            for (int i = 0; i < 100 && saved.length() == 0; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals("a report of some pages", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
            host.back(0);
            await(host, () -> host.top() == home);

            // The + button's sheet: a new folder named in the input dialog opens on its own page.
            host.click(R.id.addIcon, 1000);
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "新建文件夹");
            host.run(1000);
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.inputText)).setText("报告");
            tap(input.getWindow().getDecorView(), "确定");
            await(host, () -> host.isShowing(CloudFileListActivity.class.getName()));
            Activity folder = host.top();
            assertTrue(folder instanceof CloudFileListActivity);
            // The folder's menu: renamed through the input dialog, then deleted.
            host.click(R.id.bH, 1000);
            tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "重命名");
            host.run(1000);
            input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.inputText)).setText("文档");
            tap(input.getWindow().getDecorView(), "确定");
            await(host, () -> findText(folder.getWindow().getDecorView(), "文档") != null);
            assertNotNull(findText(folder.getWindow().getDecorView(), "文档"));
            host.click(R.id.bH, 1000);
            tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "删除");
            host.run(1000);
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定删除");
            await(host, () -> host.top() == home);
            assertTrue(host.top() == home && findText(cloud.getView(), "文档") == null);

            // The selection page of a file pressed long: 分享 › 微信 hands WeChat the card with the
            // share code the server keeps for the file, 删除 removes it.
            await(host, () -> findText(cloud.getView(), "report.pdf") != null);
            press(host, cloud, "report.pdf");
            host.screenshot(new File("target/files/cloud-selection.png"));
            tap(host.top().getWindow().getDecorView(), "分享");
            host.run(1000);
            Dialog share = ShadowDialog.getLatestDialog();
            assertTrue(share.isShowing() && findText(share.getWindow().getDecorView(), "微信") != null);
            PackageInfo wechat = new PackageInfo();
            wechat.packageName = "com.tencent.mm";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
            int handed = host.outside.size();
            tap(share.getWindow().getDecorView(), "微信");
            assertTrue(!share.isShowing());
            await(host, () -> host.outside.size() > handed);
            File[] kept = new File(host.server.getDataDir(), "shares").listFiles();
            assertEquals(1, kept.length);
            assertTrue(new String(Files.readAllBytes(kept[0].toPath()), StandardCharsets.UTF_8).contains("/report.pdf/"));
            Intent card = host.outside.get(host.outside.size() - 1);
            assertEquals("com.tencent.mm", card.getPackage());
            assertEquals("/pages/from-share/index?code=" + kept[0].getName().replace(".txt", ""), card.getStringExtra("path"));
            host.click(R.id.selected_cloud_back, 1000);
            press(host, cloud, "report.pdf");
            tap(host.top().getWindow().getDecorView(), "删除");
            host.run(1000);
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定删除");
            await(host, () -> findText(cloud.getView(), "report.pdf") == null);
            assertNull(findText(cloud.getView(), "report.pdf"));
        } finally {
            file.delete();
            other.delete();
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A folder deleted takes its own files with it and no others: a file in 报告2, whose name
     * begins with the deleted 报告, stays in the cloud.
     */
    @Test
    public void deletingAFolderKeepsTheFilesOfAFolderItsNameBegins() throws Exception {
        ContactCloudSyncTest.emptyPhone();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a6");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/plan.txt");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "a plan of the year".getBytes(StandardCharsets.UTF_8));
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            logIn(host, home);
            FileOperateRepo repo = FileOperateRepo.getInstance();
            LocalFileInfo info = new LocalFileInfo();
            info.path = file.getPath();
            info.name = file.getName();
            info.size = file.length();
            info.time = file.lastModified();
            FileUploadCenter.getInstance().startUpload(new ArrayList<>(Collections.singletonList(info)), "报告2", TransferState.UNKNOWN, false);
            await(host, () -> repo.getFilesIn("报告2").size() == 1);
            assertEquals(1, repo.getFilesIn("报告2").size());
            AtomicInteger done = new AtomicInteger();
            repo.getFolderSize("报告", new CreateFolderCallback() {
                @Override
                public void onSuccess(long stamp) {
                    done.incrementAndGet();
                }

                @Override
                public void onFail(String msg) {
                }
            });
            await(host, () -> done.get() == 1);
            repo.deleteFolder("报告", new DeleteFolderCallback() {
                @Override
                public void onSuccess() {
                    done.incrementAndGet();
                }

                @Override
                public void onFail(String msg) {
                }
            });
            await(host, () -> done.get() == 2);
            repo.refreshAll(new ListFilesCallback() {
                @Override
                public void onSuccess(@NonNull ArrayList<CloudFileInfo> allFiles, @NonNull ArrayList<CloudFolderInfo> folders, long spaceUsed, long spaceTotal) {
                    done.incrementAndGet();
                }

                @Override
                public void onFail(String error) {
                }
            });
            await(host, () -> done.get() == 3);
            assertEquals(3, done.get());
            assertEquals(1, repo.getFilesIn("报告2").size());
            assertEquals("plan.txt", repo.getFilesIn("报告2").get(0).filename);
        } finally {
            file.delete();
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A local file shared by a user who is not logged in asks for a login first: the prompt's
     * 立即登录 opens the login page, and once the user is logged in the share goes on to its sheet.
     */
    @Test
    public void localFileSharedBeforeLoginGoesOnAfterTheLogin() throws Exception {
        ContactCloudSyncTest.emptyPhone();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a6");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File file = new File(Environment.getExternalStorageDirectory(), "Download/agenda.pdf");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "the agenda of the day".getBytes(StandardCharsets.UTF_8));
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            clickText(host, "文件管理");
            for (int i = 0; i < 100 && findRowCheckBox(home.getWindow().getDecorView(), "agenda.pdf") == null; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            AppHost.tap(findRowCheckBox(home.getWindow().getDecorView(), "agenda.pdf"));
            host.run(1000);
            clickText(host, "分享");
            host.run(1000);
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "立即登录");
            host.run(2000);
            assertEquals(LoginActivity.class, host.top().getClass());
            host.click(R.id.check_agree, 250);
            host.click(R.id.btn_login_by_phone, 2000);
            ((EditText) host.top().findViewById(R.id.username_edittext)).setText("13800138010");
            ((EditText) host.top().findViewById(R.id.password_edittext)).setText("secret123");
            host.click(R.id.login_btn, 1000);
            await(host, () -> AccountInfo2.getInstance().isLogined() && !host.isShowing(LoginActivity.class.getName()));
            assertTrue(AccountInfo2.getInstance().isLogined());
            Dialog sheet = ShadowDialog.getLatestDialog();
            assertTrue(sheet.isShowing() && findText(sheet.getWindow().getDecorView(), "更多") != null);
        } finally {
            file.delete();
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /**
     * A cloud file shared through 分享 › 更多 while the phone is offline waits on its download
     * screen; with the network back, its 下载 downloads the file once, beside two other files that
     * wait in the download centre for Wi-Fi.
     */
    @Test
    public void sharedFileIsDownloadedOnceBesideWaitingDownloads() throws Exception {
        ContactCloudSyncTest.emptyPhone();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f00a2c3d4b5a6");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        dir.mkdirs();
        ArrayList<LocalFileInfo> files = new ArrayList<>();
        for (String name : new String[]{"budget.pdf", "week1.txt", "week2.txt"}) {
            File file = new File(dir, name);
            Files.write(file.toPath(), ("the text of " + name).getBytes(StandardCharsets.UTF_8));
            LocalFileInfo info = new LocalFileInfo();
            info.path = file.getPath();
            info.name = file.getName();
            info.size = file.length();
            info.time = file.lastModified();
            files.add(info);
        }
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = network.getActiveNetworkInfo();
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            logIn(host, home);
            FileOperateRepo repo = FileOperateRepo.getInstance();
            FileUploadCenter.getInstance().startUpload(files, "", TransferState.UNKNOWN, false);
            await(host, () -> repo.getFilesIn("").size() == 3);
            CloudFileInfo budget = null;
            ArrayList<CloudFileInfo> others = new ArrayList<>();
            for (CloudFileInfo info : repo.getFilesIn("")) {
                if ("budget.pdf".equals(info.filename)) {
                    budget = info;
                } else {
                    others.add(info);
                }
            }
            assertNotNull(budget);
            FileDownloadCenter.getInstance().prepareDownloads(others);
            for (LocalFileInfo info : files) {
                new File(info.path).delete();
            }
            clickText(host, "文件管理");
            clickText(host, "云端");
            host.run(2000);
            Fragment cloud = find(((FragmentActivity) home).getSupportFragmentManager(), CloudFragment.class);
            await(host, () -> findText(cloud.getView(), "budget.pdf") != null);
            press(host, cloud, "budget.pdf");
            tap(host.top().getWindow().getDecorView(), "分享");
            host.run(1000);
            shadowOf(network).setActiveNetworkInfo(null);
            tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更多");
            host.run(1000);
            assertEquals(DownloadAndShareProcessActivity.class, host.top().getClass());
            shadowOf(network).setActiveNetworkInfo(mobile);
            CloudFileInfo shared = budget;
            int before = records(shared);
            host.click(R.id.downloadButton, 1000);
            await(host, () -> records(shared) > before);
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(before + 1, records(shared));
        } finally {
            shadowOf(network).setActiveNetworkInfo(mobile);
            for (LocalFileInfo info : files) {
                new File(info.path).delete();
            }
            FileDownloadCenter.getInstance().clear();
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** How many finished downloads of the file the download centre records. */
    private static int records(CloudFileInfo file) {
        int count = 0;
        for (DownloadItem2 item : FileDownloadCenter.getInstance().getDownloadRecords()) {
            if (file.equals(item.fileInfo)) {
                count++;
            }
        }
        return count;
    }

    /**
     * The share space's cloud file picker, turned with the phone, shows one list: the list the
     * system brings back with the page is kept, and no second one is laid over it.
     */
    @Test
    public void cloudPickerTurnedShowsOneList() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            SpaceCloudFileSelectedActivity.start(home, 1, (activity, files, deleted) -> { });
            host.run(2000);
            assertEquals(SpaceCloudFileSelectedActivity.class, host.top().getClass());
            // A turn of the phone: the system saves the page's state and makes the page anew from it.
            Bundle saved = new Bundle();
            InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(host.top(), saved);
            ActivityController<SpaceCloudFileSelectedActivity> turned = Robolectric.buildActivity(SpaceCloudFileSelectedActivity.class)
                    .create(saved).start().restoreInstanceState(saved).postCreate(saved).resume();
            host.run(1000);
            FragmentManager manager = turned.get().getSupportFragmentManager();
            assertEquals(1, manager.getFragments().stream().filter(f -> f instanceof SelectedCloudFileFragment).count());
            turned.pause().stop().destroy();
        } finally {
            host.close();
        }
    }

    private static Activity openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.back(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        return host.top();
    }

    /** An app of the phone that takes a file of any type sent to it, under its label. */
    private static void fileTaker(String packageName, String label) throws Exception {
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = packageName;
        activity.name = packageName + ".SendActivity";
        activity.nonLocalizedLabel = label;
        ShadowPackageManager phone = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        phone.addOrUpdateActivity(activity);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("*/*");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        phone.addIntentFilterForActivity(new ComponentName(packageName, activity.name), send);
    }

    /** A phone login from the sync page's "log in to sync" row, back to home. */
    private static void logIn(AppHost host, Activity home) throws InterruptedException {
        clickText(host, host.top().getString(R.string.new_sync_main_info_login));
        host.run(3000);
        host.click(R.id.check_agree, 250);
        host.click(R.id.btn_login_by_phone, 2000);
        ((EditText) host.top().findViewById(R.id.username_edittext)).setText("13800138010");
        ((EditText) host.top().findViewById(R.id.password_edittext)).setText("secret123");
        host.click(R.id.login_btn, 1000);
        for (int i = 0; i < 200 && (host.isShowing(LoginActivity.class.getName()) || !AccountInfo2.getInstance().isLogined()); i++) {
            Thread.sleep(100);
            host.run(250);
        }
        assertTrue(AccountInfo2.getInstance().isLogined());
        while (host.top() != home) {
            host.back(1000);
        }
    }

    /** Clicks the view that takes the click for the text (a tab takes it itself). */
    private static void clickText(AppHost host, String text) {
        View view = findText(host.top().getWindow().getDecorView(), text);
        assertNotNull(host.texts().toString(), view);
        while (!view.hasOnClickListeners() && !view.isClickable()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }

    /** Lets the app run until done, for 25 s at most (uploads and requests run in real time). */
    private static void await(AppHost host, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            host.run(250);
        }
    }

    /** Taps the text where a user sees it: the view that takes the tap for it. */
    private static void tap(View root, String text) {
        View view = findText(root, text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }

    /**
     * Presses the row that shows the text long, until the selection page shows: the list, reloaded
     * when the cloud page comes back, rebinds its rows under a finger held down, as a user sees.
     */
    private static void press(AppHost host, Fragment cloud, String text) {
        for (int i = 0; i < 5 && host.top().findViewById(R.id.selected_cloud_back) == null; i++) {
            View view = findText(cloud.getView(), text);
            assertNotNull(text, view);
            while (!view.isLongClickable()) {
                view = (View) view.getParent();
            }
            AppHost.longPress(view);
            host.run(1000);
        }
    }

    /** The check box of the list row that shows the text, or null. */
    private static View findRowCheckBox(View root, String text) {
        View row = findText(root, text);
        while (row != null && !(row.getParent() instanceof RecyclerView)) {
            row = row.getParent() instanceof View ? (View) row.getParent() : null;
        }
        return row == null ? null : row.findViewById(R.id.file_checkbox);
    }

    /** The fragment of the given class among the manager's fragments and theirs. */
    private static Fragment find(FragmentManager manager, Class<?> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
            Fragment inner = find(fragment.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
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
