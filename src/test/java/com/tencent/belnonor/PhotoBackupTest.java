package com.tencent.belnonor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.tencent.belnonor.apps.accessibilityclick.ui.AccessibilityInstallDialogActivity;
import com.tencent.belnonor.apps.galleryrcmd.ui.GalleryRcmdActivity;
import com.tencent.belnonor.file.ui.filedetail.FileDetailActivity;
import com.tencent.tccsync.TccTeaEncryptDecrypt;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import app.config.strategy.ConfigStrategyFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Photo backup from the home screen, with the storage permissions granted, the gallery app not on
 * the phone and its installer on the local server, where the main-screen recommendation (the
 * setting its cloud config leaves) points its download: the backup button asks whether to wait for
 * Wi-Fi on a mobile network; downloading now, past the guide to automatic installs, fetches the
 * installer, hands it to the phone's installer, and the page shows the download's progress and
 * offers to install it; in the download centre (文件管理 › 传输列表 › 软件) the finished download's
 * row installs it too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class PhotoBackupTest {

    @Test
    public void backupDownloadsTheGalleryAndOffersItsInstall() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        AppHost host = new AppHost();
        try {
            File apks = new File(host.server.getDataDir(), "apks");
            apks.mkdirs();
            Files.write(new File(apks, "gallerymanager.apk").toPath(), new byte[300 * 1024]);
            // The recommendation names the app's logo too; the download takes the installer's URL.
            Files.write(new File(apks, "gallerymanager.png").toPath(), new byte[1024]);
            // The recommendation's cloud config (file 40640) as the server publishes it: a header
            // (version, timestamp, checksum), then the body sealed with the default key.
            byte[] body = TccTeaEncryptDecrypt.encryptWithDefaultKey(("startTime=2018-10-24 20:23:45\r\nendTime=2028-12-31 22:55:00"
                    + "\r\nposition=3\r\nentryWording=照片备份\r\nisValid=true\r\npackageName=" + GalleryRcmdActivity.GALLERY_PKG
                    + "\r\nnativeTitle=相册管家\r\nnativeBtnTitle=立即备份\r\nnativeDownloadUrl=http://" + host.server.getAddress()
                    + "/apks/gallerymanager.apk\r\nnativeAppLogo=http://" + host.server.getAddress()
                    + "/apks/gallerymanager.png").getBytes(StandardCharsets.UTF_8));
            File config = new File(host.server.getDataDir(), "store/config/40640.dat");
            config.getParentFile().mkdirs();
            Files.write(config.toPath(), ByteBuffer.allocate(24 + body.length).putInt(1).putInt(1)
                    .put(MessageDigest.getInstance("MD5").digest(body)).put(body).array());
            Activity home = ContactCloudSyncTest.openHome(host);
            // The app fetches and applies it on its background threads after its start.
            ContactTools.waitUntil(host, () -> ConfigStrategyFactory.getMainRecommendStrategy().getMainRecommendParam()
                    .nativeDownloadUrl.startsWith("http://" + host.server.getAddress()));
            // The data tab keeps the entry the config had when the tab was built (it may have been
            // before the fetch): the user opens the app again.
            home = host.restart(5000);
            ContactTools.clickText(host, home.getWindow().getDecorView(), "数据管理");
            host.run(1000);
            ContactTools.clickText(host, home.getWindow().getDecorView(), "照片备份");
            host.run(3000);
            Activity gallery = host.top();
            assertEquals(GalleryRcmdActivity.class, gallery.getClass());
            host.click(R.id.gallery_rcmd_btn, 3000);
            // The download is prepared on a background thread, which then asks.
            ContactTools.waitUntil(host, () -> ShadowDialog.getLatestDialog().isShowing() && ContactTools.findText(
                    ShadowDialog.getLatestDialog().getWindow().getDecorView(), "当前为移动网络，是否等待WiFi再下载？") != null);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            ContactTools.clickText(host, ask.getWindow().getDecorView(), "立即下载");
            host.run(2000);
            // The guide to automatic installs comes up; the user leaves it with the back key (to the
            // gallery page, or to the installer if the download has ended meanwhile).
            assertEquals(AccessibilityInstallDialogActivity.class, host.top().getClass());
            host.back(1000);
            assertTrue(String.valueOf(host.top()), host.top() == gallery || host.top() instanceof FileDetailActivity);
            // The phone's download manager fetches the installer from the server on its own thread
            // in real time; the install step hands it to the phone's installer: here the app's own
            // entry for package archives takes the view intent and opens its copy.
            ContactTools.waitUntil(host, () -> host.top().getClass() == FileDetailActivity.class);
            assertEquals(FileDetailActivity.class, host.top().getClass());
            File opened = new File(host.top().getIntent().getStringExtra(FileDetailActivity.PATH));
            assertArrayEquals(Files.readAllBytes(new File(apks, "gallerymanager.apk").toPath()), Files.readAllBytes(opened.toPath()));
            while (host.top() != gallery) {
                host.back(500);
            }
            assertTrue(host.texts().toString(), host.texts().stream().anyMatch(text -> text.matches("正在下载相册管家 \\d+%")));
            assertTrue(host.texts().toString(), host.texts().contains("安装相册管家"));
            // 文件管理 › 传输列表 › 软件: the finished download's row hands its file on too.
            while (host.top() != home) {
                host.back(500);
            }
            ContactTools.clickText(host, home.getWindow().getDecorView(), "文件管理");
            host.run(2000);
            host.click(R.id.add_image, 2000);
            View tab = ContactTools.findText(host.top().getWindow().getDecorView(), "软件");
            while (!tab.isClickable()) {
                tab = (View) tab.getParent();
            }
            AppHost.tap(tab);
            host.run(1000);
            View row = ContactTools.findText(host.top().getWindow().getDecorView(), "相册管家");
            while (row.findViewById(R.id.obterel_manage_center_btn) == null) {
                row = (View) row.getParent();
            }
            assertEquals("安装", String.valueOf(((TextView) row.findViewById(R.id.obterel_manage_center_btn)).getText()));
            AppHost.tap(row.findViewById(R.id.obterel_manage_center_btn));
            ContactTools.waitUntil(host, () -> host.top().getClass() == FileDetailActivity.class);
            assertEquals(FileDetailActivity.class, host.top().getClass());
            assertArrayEquals(Files.readAllBytes(new File(apks, "gallerymanager.apk").toPath()),
                    Files.readAllBytes(new File(host.top().getIntent().getStringExtra(FileDetailActivity.PATH)).toPath()));
        } finally {
            host.close();
        }
    }
}
