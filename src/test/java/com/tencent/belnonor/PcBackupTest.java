package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.transfersdk.TransferBackupHostActivity;
import com.tencent.belnonor.transfersdk.TransferEntry;
import com.tencent.belnonor.transfersdk.TransferHostBridgeImpl;
import com.tencent.ep.scanner.ScannerActivity;
import com.tencent.ep.transferui.RemoteTransferImpl;
import com.tencent.ep.transferui.history.SnapshotHistoryActivity;
import com.tencent.ep.transferui.info.BackupCompleteActivity;
import com.tencent.ep.transferui.info.BackupProgressActivity;
import com.tencent.ep.transferui.info.DeviceInfoActivity;
import com.tencent.ep.transferui.setting.BackupSetupActivity;

import account.AccountInfo2;
import localserver.BackupPc;
import localserver.TransferSignalingServer;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * Backup to a PC, from the module's start (TransferEntry.openBackupPage, as a host app calls it):
 * the pictures go to the PC, a stand-in host program (stubs/localserver/BackupPc). The setup page is
 * drawn as the phone shows it (target/pc-backup/setup.png, with native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class, shadows = ShadowPhoneCamera.class)
public class PcBackupTest {

    /**
     * A host app opens the backup page (TransferEntry.openBackupPage) for a signed-in user; "scan to
     * connect" opens the scanner, the camera sees the PC's pairing QR code, the phone probes the PC,
     * hands it its token and binds it, the user turns automatic backup off, starts the backup on the
     * setup page and declines the keep-alive prompt: the phone's two pictures go to the PC, which
     * keeps them in its folder.
     */
    @Test
    public void backupPageSendsPicturesToThePc() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContactCloudSyncTest.phone("a1b2c3d4e5f60718");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.ACCESS_MEDIA_LOCATION);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        phoneWithBackCamera();
        TransferSignalingServer.startLocal();
        BackupPc pc = new BackupPc(Files.createTempDirectory("pc").toFile(), "书房电脑");
        pc.start();
        AppHost host = new AppHost();
        try {
            Map<String, byte[]> pictures = new TreeMap<>();
            for (String name : new String[]{"IMG_1.jpg", "IMG_2.jpg"}) {
                byte[] bytes = new byte[40000 + name.length()];
                new Random(name.hashCode()).nextBytes(bytes);
                File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/" + name);
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), bytes);
                ContentValues image = new ContentValues();
                image.put(MediaStore.MediaColumns.DATA, file.getPath());
                image.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
                app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
                pictures.put(name, bytes);
            }
            Activity home = ContactCloudSyncTest.openHome(host);
            ContactCloudSyncTest.logIn(host, home, "13800138047");
            TransferHostBridgeImpl.install(app);
            TransferEntry.openBackupPage(home);
            host.run(2000);
            assertEquals(TransferBackupHostActivity.class, host.top().getClass());
            for (int i = 0; i < 100 && !(RemoteTransferImpl.isInit() && RemoteTransferImpl.Companion.getMe().isServerConnected()); i++) {
                Thread.sleep(100);
                host.run(250);
            }

            host.click(R.id.transferui_btn_guide_scan, 2000);
            Activity scanner = host.top();
            assertEquals(ScannerActivity.class, scanner.getClass());
            // The display hands the page's preview view its surface; the camera then previews.
            TextureView preview = find(scanner.getWindow().getDecorView(), TextureView.class);
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
            host.run(500);
            Camera camera = ShadowPhoneCamera.opened();
            Camera.Size size = camera.getParameters().getPreviewSize();
            byte[] frame = nv21WithQrCode(pc.qrCode(), size.width, size.height);
            for (int i = 0; i < 100 && host.top() == scanner; i++) {
                shadowOf(camera).invokePreviewCallback(frame);
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(BackupSetupActivity.class, host.top().getClass());
            // Automatic backup off: an automatic round would race this start for the backup lock.
            host.click(R.id.transferui_setup_toggle_auto_backup, 0);
            host.screenshot(new File("target/pc-backup/setup.png"));
            host.click(R.id.transferui_setup_btn_start, 2000);
            // The progress page opens once the phone has checked the PC over HTTPS, on a thread of its own.
            for (int i = 0; i < 100 && !host.history.contains(BackupProgressActivity.class.getName()); i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(host.history.toString(), host.history.contains(BackupProgressActivity.class.getName()));
            Activity progressPage = null;
            for (int i = 0; i < 300 && host.top().getClass() != BackupCompleteActivity.class; i++) {
                if (host.top() instanceof BackupProgressActivity) {
                    progressPage = host.top();
                }
                // The prompt to keep the backup running in the background: the user declines it.
                Dialog prompt = ShadowDialog.getLatestDialog();
                if (prompt != null && prompt.isShowing() && prompt.findViewById(R.id.btn_dialog_cancel) != null) {
                    AppHost.tap(prompt.findViewById(R.id.btn_dialog_cancel));
                }
                Thread.sleep(100);
                host.run(250);
            }
            assertEquals(BackupCompleteActivity.class, host.top().getClass());
            // The progress page counted the two pictures to send (read once it closed: a short
            // backup may count and finish within one step of the test's clock).
            assertEquals("共 2 个", String.valueOf(((TextView) progressPage.findViewById(R.id.tv_total)).getText()));
            // The complete page counts the two pictures; 返回首页 closes it.
            host.screenshot(new File("target/pc-backup/complete.png"));
            assertTrue(host.texts().toString(), host.texts().contains("2"));
            host.click(R.id.btn_back_home, 2000);
            assertTrue(host.history.toString(), !host.isShowing(BackupCompleteActivity.class.getName()));
            // The backup page again: the PC's row opens its device page, whose 查看全部 lists the backup.
            TransferEntry.openBackupPage(home);
            host.run(2000);
            RecyclerView devices = host.top().findViewById(R.id.transferui_device_list);
            ContactTools.waitUntil(host, () -> devices.getChildCount() > 0);
            AppHost.tap(devices.getChildAt(0));
            host.run(2000);
            assertEquals(DeviceInfoActivity.class, host.top().getClass());
            host.click(R.id.btn_history_expand, 2000);
            assertEquals(SnapshotHistoryActivity.class, host.top().getClass());
            ContactTools.waitUntil(host, () -> host.texts().contains("手动备份完成"));
            assertTrue(host.texts().toString(), host.texts().contains("手动备份完成"));
            host.screenshot(new File("target/pc-backup/history.png"));

            assertEquals(Arrays.asList("Photos/IMG_1.jpg", "Photos/IMG_2.jpg"), pc.kept());
            for (Map.Entry<String, byte[]> picture : pictures.entrySet()) {
                File kept = new File(pc.folder(), "Photos/" + picture.getKey());
                assertTrue(picture.getKey(), Arrays.equals(picture.getValue(), Files.readAllBytes(kept.toPath())));
            }
        } finally {
            pc.stop();
            // The module's state outlives this test's application: the host logs the user out.
            TransferEntry.onLogout();
            TransferSignalingServer.reset();
            AccountInfo2.getInstance().clear();
            host.close();
        }
    }

    /** A phone with a back camera and a 64-bit Arm processor, as the transfer engine needs. */
    private static void phoneWithBackCamera() {
        ShadowBuild.setSupportedAbis(new String[]{"arm64-v8a"});
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 0;
        ShadowCamera.addCameraInfo(0, back);
    }

    /** A camera frame (NV21) of the given size showing the QR code of text in its middle. */
    static byte[] nv21WithQrCode(String text, int width, int height) throws Exception {
        int side = Math.min(width, height) * 2 / 5;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, 0, width * height, (byte) 255);
        Arrays.fill(frame, width * height, frame.length, (byte) 128);
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
