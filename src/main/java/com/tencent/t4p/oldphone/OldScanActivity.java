/*
 * Runs the old-phone side of a transfer. It shows a start page, asks for camera permission, opens
 * a camera preview and decodes QR codes, then connects to the Wi-Fi named in a recognised code
 * through the shared TransferConnection. CaptureHandler is built with this activity and its
 * decoded text arrives in handleDecode, which classifies it with parseQrCode and parseWifiInfo,
 * checks the protocol version against 120, and then either connects or shows a dialog. A
 * successful connection opens OldPickActivity. An abort, an error or the 20-second
 * ScanTimeoutHandler message dismisses the waiting dialog and restarts the preview.
 */
package com.tencent.t4p.oldphone;

import com.tencent.transfer.ui.util.GotoNetworkSettingUtil;

import com.tencent.qqpim.ui.utils.DialogFactory;
import com.tencent.belnonor.ui.SmsPermissionHelper;
import com.tencent.transfer.ui.util.ToastUtil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.tencent.belnonor.R;
import com.tencent.belnonor.permission.PermissionRequest;
import com.tencent.qrcode.camera.CameraManager;
import com.tencent.qrcode.camera.PlanarYUVLuminanceSource;
import com.tencent.qrcode.camera.ViewfinderView;
import scan.CaptureHandler;
import com.tencent.transfer.tool.PayloadEncoder;
import com.tencent.transfer.ui.DownloadWeshiftActivity;
import com.tencent.transfer.ui.component.TopBar;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.Logger;

import com.tencent.qqpim.bll.qrcode.decode.InactivityTimer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

import app.report2.SoftUseUploadController;
import com.tencent.transfer.ui.util.DialogUtil;

public class OldScanActivity extends Activity {

    private ViewfinderView viewfinderView;
    private CaptureHandler captureHandler;
    /**
     * Set true by the first surfaceCreated and false by surfaceDestroyed; openSurface uses it to
     * choose between opening the camera at once and waiting for the surface callbacks, and the
     * callback checks it so the camera is not initialised twice.
     */
    private boolean hasSurface;
    /**
     * Every assignment in this class sets decodeFormats and characterSet to null, so each
     * CaptureHandler is built with null for both.
     */
    private Vector<BarcodeFormat> decodeFormats; // 编码格式
    private String characterSet; // 编码声明
    private InactivityTimer inactivityTimer; // 耗电管理
    private CameraManager cameraManager; // 相机管理
    /**
     * The process-wide instance from getInstance; the listener set in onCreate routes its
     * connection results back to this activity.
     */
    private TransferConnection scanController;

    private View beforeResourcePackView;
    private View codeCaptureView;


    /**
     * Filled by parseWifiInfo from the latest scan and cleared at the start of each parse;
     * protocolVersion stays 0 unless the payload has at least 11 fields.
     */
    private String ssid = null;
    private String password = null;
    private String encryption = null;
    private int protocolVersion = 0;
    private String scannedText = null;

    private ProgressDialog waitingDialog = null;
    private Dialog alertDialog = null;
    /**
     * True while initScanner has put off startScan because a hotspot was on; onResume clears it
     * and starts the scan once the hotspot is off.
     */
    private boolean scanPending = false;

    /**
     * The back button releases the TransferConnection before finishing, the tips area opens the
     * download page, and the start button asks for camera permission before the preview is shown.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.custom_topbar_btn_left) {
                releaseScanner();
                finish();
            } else if (id == R.id.tips_layout) {
                openDownloadPage();
            } else if (id == R.id.before_resource_pack_button) {
                SoftUseUploadController.reportCount(90171, false);
                requestCameraPermission();
            }
        }
    };
    /**
     * Built during field initialisation on the main thread, so its messages are handled on the
     * main thread even when they are sent from another thread.
     */
    private ScanTimeoutHandler timeoutHandler = new ScanTimeoutHandler(this);


    /**
     * The connection listener is registered before initScanner can call startScan. The camera is
     * not opened here; that waits until the user presses the start button and grants permission.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_scan);
        initTopBars();
        findViewById(R.id.before_resource_pack_button).setOnClickListener(clickListener);
        cameraManager = new CameraManager(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        inactivityTimer = new InactivityTimer(this);
        hasSurface = false;
        findViewById(R.id.tips_layout).setOnClickListener(clickListener);

        beforeResourcePackView = findViewById(R.id.activity_before_resource_pack_id);
        codeCaptureView = findViewById(R.id.activity_code_capture_id);
        scanController = TransferConnection.getInstance();
        scanController.setListener(new TransferConnection.ConnectionListener() {
            @Override
            public void onConnected() {
                // Finishing after starting OldPickActivity removes the scanner from the back
                // stack.
                final Intent in = new Intent(OldScanActivity.this, OldPickActivity.class);
                startActivity(in);
                OldScanActivity.this.finish();
            }

            @Override
            public void onAborted(String reason) {
                dismissWaitingDialog();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                SoftUseUploadController.reportCount(34414, false);
                dismissWaitingDialog();
            }
        });
        initScanner();
        SoftUseUploadController.reportCount(90172, false);
    }

    /**
     * Does nothing while the activity is finishing. The preview is restarted only when a showing
     * dialog was actually dismissed, so decoding resumes after a failed or timed-out attempt. It
     * is reached from the listener callbacks, the timeout handler, connectWifi and the error
     * branches of handleDecode.
     */
    private void dismissWaitingDialog() {
        if (isFinishing()) {
            return;
        }
        if (null != waitingDialog && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
            if (captureHandler != null) {
                captureHandler.restartPreview();
            }
        }
    }

    /**
     * On an unsupported device the device fingerprint is reported and the activity finishes
     * without scanning.
     */
    private void initScanner() {
        if (!scanController.isSupported()) {
            SoftUseUploadController.reportCountWithParam(34408, android.os.Build.FINGERPRINT, false);
            finish();
            return;
        }
        SoftUseUploadController.reportCount(34454, false);
        // From API 26, scanning cannot start while the hotspot is on. In that branch startScan is
        // deferred until onResume finds the hotspot off. The dialog is posted to the decor view so
        // it is shown after the window is attached, and cancelling it finishes the activity.
        if (Build.VERSION.SDK_INT >= 26 && scanController.isHotspotEnabled()) {// 8.0以上系统提示要关闭热点才可以扫描
            scanPending = true;
            this.getWindow().getDecorView().post(new Runnable() {
                @Override
                public void run() {
                    DialogFactory.createMessageDialog(OldScanActivity.this, "温馨提示", null,
                            "要先关闭热点AP", 0, "去关闭", "取消",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    arg0.dismiss();
                                    GotoNetworkSettingUtil.viewWebConfig(OldScanActivity.this);
                                }
                            }, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface arg0) {
                                    arg0.dismiss();
                                    finish();
                                }
                            }, false, true, Gravity.CENTER).show();
                }
            });
        } else {
            scanController.startScan();
        }
    }

    /**
     * Sets up two top bars: a white-on-black one for the camera page and a black-titled one for
     * the start page. Both left buttons use clickListener.
     */
    private void initTopBars() {
        TopBar topBar;
        topBar = (TopBar) findViewById(R.id.top_bar_scan);
        topBar.setTitleTextId(R.string.codecapture_title, R.color.white);
        topBar.setLeftButton(true, clickListener, R.drawable.bg_btn_back_white);
        topBar.setRightButton(false, null);
        topBar.setBackground(R.color.black);

        topBar = (TopBar) findViewById(R.id.before_resource_pack_topbar);
        topBar.setTitleTextId(R.string.codecapture_title2, R.color.black);
        topBar.setLeftButton(true, clickListener, R.drawable.bg_btn_back);
        topBar.setRightButton(false, null);
    }

    /**
     * Swaps the start page for the camera page; it is only reached from the permission-granted
     * callback.
     */
    private void showCameraPreview() {
        beforeResourcePackView.setVisibility(View.GONE);
        codeCaptureView.setVisibility(View.VISIBLE);
        openSurface();
    }


    /**
     * A denial does nothing, so the start page stays on screen and the user can press the button
     * again.
     */
    private void requestCameraPermission() {
        new PermissionRequest.PermissionRequestBuilder().with(this).
                permissions(Manifest.permission.CAMERA).
                callback(new PermissionRequest.IPermissionRequestCallback() {
                    @Override
                    public void onAllowed() {
                        showCameraPreview();
                    }

                    @Override
                    public void onDenied(List<String> deniedList) {
                    }
                }).
                rationaleTips(R.string.str_begin_scan_permission_rationale).
                build().request();
    }

    /**
     * 打开摄像头预览
     */
    private void openSurface() {
        // When the surface already exists the camera opens at once; otherwise opening waits for
        // the SurfaceHolder callbacks.
        SoftUseUploadController.reportCount(34456, false);
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCameraFromHolder(surfaceHolder);
        } else {
            surfaceHolder.addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(final SurfaceHolder holder) {
                    if (!hasSurface) {
                        hasSurface = true;
                        initCameraFromHolder(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    try {
                        Display display = OldScanActivity.this.getWindow().getWindowManager().getDefaultDisplay();
                        Rect rect = holder.getSurfaceFrame();
                        // Moves the frame so its bottom-right corner meets the display's
                        // bottom-right corner. For example, a 1080x1920 display with a 1080x1800
                        // frame gives a top-left corner of (0, 120).
                        rect.offsetTo(display.getWidth() - rect.width(), display.getHeight() - rect.height());
                        cameraManager.openDriver(holder, rect);
                    } catch (IOException ioe) {
                        showCameraPermissionDialog();
                        return;
                    } catch (RuntimeException e) {
                        showCameraPermissionDialog();
                        return;
                    }
                    if (captureHandler == null) {
                        captureHandler = new CaptureHandler(OldScanActivity.this, decodeFormats, characterSet, cameraManager);
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    hasSurface = false;
                }
            });
            // SURFACE_TYPE_PUSH_BUFFERS is required for camera preview on older Android versions
            // and is ignored from API 11 on.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
    }

    private void releaseScanner() {
        if (scanController != null) {
            scanController.release();
        }
    }

    private void openDownloadPage() {
        // 下载微时代
        Intent intent = new Intent(this, DownloadWeshiftActivity.class);
        // If DownloadWeshiftActivity is already in the task, the activities above it are cleared
        // instead of a new copy being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    /**
     * Opens the camera driver, then checks the camera permission again even when opening
     * succeeded, and creates the CaptureHandler only once. Any open failure is passed to
     * showCameraPermissionDialog, which shows nothing when the permission is granted.
     */
    private void initCameraFromHolder(SurfaceHolder holder) {
        try {
            Display display = OldScanActivity.this.getWindow().getWindowManager().getDefaultDisplay();
            Rect rect = holder.getSurfaceFrame();
            rect.offsetTo(display.getWidth() - rect.width(), display.getHeight() - rect.height());
            cameraManager.openDriver(holder, rect);
        } catch (IOException ioe) {
            showCameraPermissionDialog();
            return;
        } catch (RuntimeException e) {
            showCameraPermissionDialog();
            return;
        }

        if (!SmsPermissionHelper.checkPermission(this, Manifest.permission.CAMERA)) {
            showCameraPermissionDialog();
            return;
        }

        if (captureHandler == null) {
            captureHandler = new CaptureHandler(OldScanActivity.this, decodeFormats, characterSet, cameraManager);
        }
    }

    /**
     * The dialog appears only when the camera permission is missing. It cannot be cancelled, so
     * the only way out is its button, which closes the scanner.
     */
    private void showCameraPermissionDialog() {
        if (!SmsPermissionHelper.checkPermission(this, Manifest.permission.CAMERA)) {
            DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, OldScanActivity.class);
            builder.setMessageRes(R.string.camera_permission_message_general)
                    .setTitleRes(R.string.camera_permission_titile).setCancelable(false)
                    .setIconRes(android.R.drawable.ic_dialog_alert)
                    .setPositiveButtonRes(R.string.camera_permission_ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    // 关闭二维码扫描
                                    OldScanActivity.this.finish();
                                }
                            });
            builder.create(1).show();
        }
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public PlanarYUVLuminanceSource getPlanarYUVLuminanceSource(byte[] data, int width, int height) {
        return cameraManager.buildLuminanceSource(data, width, height);
    }

    /**
     * Returns null before the first CaptureHandler is created and after onPause has quit it.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    /**
     * 震动
     */
    void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A 200 ms vibration confirms that a code was read.
        v.vibrate(200L);
    }


    /**
     * Results are ignored while the unrecognised-code alert is showing, so repeated decodes do not
     * stack dialogs. For a recognised code, a version of exactly 120 connects. A higher version
     * shows a dialog whose buttons only finish the activity. A lower one shows a dialog whose
     * confirm button also opens DownloadWeshiftActivity. For example, a payload with only 4 fields
     * leaves the version at 0, which takes the lower branch.
     */
    public void handleDecode(String result) {
        SoftUseUploadController.reportCount(34457, false);
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }
        vibrate();
        // The waiting dialog appears before parsing. The dialog and error branches below dismiss
        // it, and the connect path leaves it showing until a listener callback or the timeout.
        showWaitingDialog(getString(R.string.codecapture_scan_waiting));
        scannedText = result;
        int parseQrCode = parseQrCode(scannedText);
        if (parseQrCode == 0) {
            inactivityTimer.reschedule();
            if (120 < protocolVersion) {
                SoftUseUploadController.reportCount(34410, false);
                dismissWaitingDialog();
                DialogFactory.createMessageDialog(this, "温馨提示", null,
                        getString(R.string.receiver_need_to_update), 0, "检查升级", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                finish();
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                arg0.dismiss();
                                finish();
                            }
                        }, false, true, Gravity.CENTER).show();

                return;
            }
            if (120 > protocolVersion) {
                SoftUseUploadController.reportCount(34409, false);
                dismissWaitingDialog();
                DialogFactory.createMessageDialog(this, "温馨提示", null,
                        getString(R.string.receiver_need_to_update2), 0, "知道了", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                arg0.dismiss();
                                finish();
                                startActivity(new Intent(OldScanActivity.this, DownloadWeshiftActivity.class));
                            }
                        }, new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface arg0) {
                                arg0.dismiss();
                                finish();
                            }
                        }, false, true, Gravity.CENTER).show();
                return;
            }

            SoftUseUploadController.reportCount(34411, false);
            connectWifi(ssid, password);
        } else if (parseQrCode == 1) {
            // The activity finishes first and the toast is then shown on top of whatever screen
            // comes next.
            finish();
            ToastUtil.showToast("请检查软件更新", 1);
        } else {
            SoftUseUploadController.reportCount(34412, false);
            dismissWaitingDialog();

            // 展示未识别的二维码
            String title = "";
            String positiveBtnString = getString(R.string.str_local_service_guidance_i_know);
            String negativeBtnString = "";

            // The alert is kept in a field so that handleDecode can suppress further results while
            // it is showing; its confirm button restarts the preview.
            alertDialog = DialogFactory.createMessageDialog(this, title, "",
                    getString(R.string.codecapture_scan_not_weshift), 0,
                    positiveBtnString,
                    negativeBtnString,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 重启相机预览
                            if (captureHandler != null) {
                                captureHandler.restartPreview();
                            }
                        }
                    },
                    null,
                    false, true, Gravity.CENTER);
            // The dialog is not shown while the activity is finishing, because showing a window
            // for a finishing activity would fail.
            if (alertDialog != null && !isFinishing()) {
                alertDialog.show();
            }
        }
    }

    /**
     * 解析二维码内容
     *
     * @return 0扫中原老机串二维码 1扫中微时代串二维码 2未知二维码
     */
    private int parseQrCode(String text) {
        // The result depends on the text. Empty text gives 2, one fixed address gives 1, and text
        // containing the transfer prefix gives 0 when its payload yields an ssid, otherwise 2.
        if (TextUtils.isEmpty(text)) {
            return 2;
        }

        if (text.equals("http://tools.example/j/h")) {
            return 1;
        }

        // 换机逻辑相关二维码前缀
        final String HEAD = "https://transfer.example/jump/index.html?";
        if (!text.contains(HEAD)) {
            return 2;
        }

        // The payload is everything after the first '?' in the whole text; when the text starts
        // with the prefix, that is the prefix's query string.
        int headLength = text.length();
        int index = text.indexOf("?");
        String scanContent = text.substring(index + 1, headLength);
        parseWifiInfo(scanContent);
        if (null == ssid) {
            return 2;
        }
        Logger.i("NewQRActivity", "ssid:" + ssid + " encryption:" + encryption);
        return 0;
    }

    /**
     * Fields are split on "|": 0 is ssid, 1 is encryption, 2 is password and 10 is the protocol
     * version. At least 4 fields are needed before anything is stored. Any failure, such as a
     * decrypt error or a non-numeric field 10, is swallowed. ssid, encryption and password are set
     * before field 10 is parsed, and a failure clears ssid again so the scan counts as
     * unknown.
     */
    private void parseWifiInfo(String content) {
        // Resetting the fields first means a short or failed payload never leaves ssid, password
        // or the version from an earlier scan.
        ssid = null;
        encryption = null;
        password = null;
        protocolVersion = 0;

        try {
            String plainText = PayloadEncoder.decode(content.getBytes("UTF-8"));
            String[] infos = plainText.split("\\|");
            // 以|分隔：前三项依次存入ssid、encryption、password，第11项为协议版本
            if (infos.length > 3) {
                ssid = infos[0];
                encryption = infos[1];
                password = infos[2];

                // protocolVersion is reset at the top of this method, so with 4 to 10 fields
                // it stays 0.
                if (infos.length > 10) {
                    protocolVersion = Integer.valueOf(infos[10]);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ssid = null;
        }

    }

    /**
     * parseQrCode rejects only a null ssid, so a payload whose first field is empty reaches this
     * method and is stopped here; dismissing the dialog also restarts the preview.
     */
    private void connectWifi(final String ssid, String password) {
        if (TextUtils.isEmpty(ssid)) {
            dismissWaitingDialog();
            return;
        }
        SoftUseUploadController.reportCount(34413, false);
        scanController.connect(ssid, password);
    }

    /**
     * Returns early while the dialog is already showing, so a second decode does not restart the
     * timeout. Otherwise any pending timeout message is removed, and a new one with what 0 is
     * queued for 20000 ms from a background thread.
     */
    private void showWaitingDialog(String waitngText) {
        Logger.i("NewQRActivity", "createWaitingDialog()");
        if (null != waitingDialog && waitingDialog.isShowing()) {
            Logger.e("NewQRActivity", "createWaitingDialog() dialog is showing return");
            return;
        }
        waitingDialog = DialogUtil.showLoadingDialog(this, waitngText,
                true, false, null);
        timeoutHandler.removeMessages(0);
        //当连接超时时，不再等待连接，提示用户失败
        new Thread(new Runnable() {
            @Override
            public void run() {
                timeoutHandler.sendEmptyMessageDelayed(0, 20000L);
            }
        }
        ).start();
    }

    /**
     * Clears any result bitmap held by the viewfinder so it draws the live frame again.
     */
    public void drawViewfinder() {
        viewfinderView.clearResultBitmap();
    }

    /**
     * Covers the return from the settings screen opened by the hotspot dialog: once the hotspot is
     * off, the deferred scan starts.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (scanPending && !scanController.isHotspotEnabled()) {
            scanPending = false;
            scanController.startScan();
        }
    }

    /**
     * Quits and drops the CaptureHandler so that the next camera initialisation builds a new one,
     * then closes the camera on every pause.
     */
    @Override
    protected void onPause() {
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        cameraManager.closeDriver();
        super.onPause();
    }

    /**
     * Removing pending messages stops the timeout from firing after destruction, and dismissing
     * the dialog avoids leaking its window.
     */
    @Override
    protected void onDestroy() {
        timeoutHandler.removeCallbacksAndMessages(null);
        if (waitingDialog != null && waitingDialog.isShowing()) {
            waitingDialog.dismiss();
        }
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    /**
     * Holds the activity only weakly, so a queued 20-second message does not keep a destroyed
     * activity alive. If the activity has been collected, the message is dropped.
     */
    private static class ScanTimeoutHandler extends Handler {

        private WeakReference<OldScanActivity> activity;

        ScanTimeoutHandler(OldScanActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg != null) {
                OldScanActivity scanActivity = activity.get();
                if (scanActivity != null) {
                    scanActivity.dismissWaitingDialog();
                    ToastUtil.showToast(R.string.codecapture_scan_timeout, 1);
                }
            }
        }
    }

}
