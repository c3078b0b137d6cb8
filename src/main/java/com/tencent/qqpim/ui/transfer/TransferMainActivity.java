/*
 * Runs the sending side of a picture transfer. It prepares an access point through ApManager,
 * starts the transfer and network controllers, and draws a QR code encoding the host address,
 * network password, network name, device information and AP number for the receiver to scan.
 * Controller events go to MainTransferListener and MainWifiListener, and delayed work is posted to
 * MainHandler. Teardown happens once, on the back key or in onDestroy, guarded by
 * controllersReleased. onDestroy also turns the hotspot back on if it was on when the screen
 * opened.
 */
package com.tencent.qqpim.ui.transfer;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qqpim.R;
import com.tencent.qqpim.bll.qrcode.encode.QrCodeEncoder;
import app.AppContext;
import com.tencent.qqpim.sdk.core.settings.DebugSettings;
import com.tencent.qqpim.sdk.softuseinfoupload.processors.UsageStatProcessor;
import app.report2.SoftUseUploadController;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.controller.ApManager;
import com.tencent.qqpim.ui.controller.TransferController;
import com.tencent.qqpim.ui.controller.TransferControllerFactory;
import com.tencent.qqpim.ui.controller.TransferListener;
import com.tencent.qqpim.ui.controller.WifiController;
import com.tencent.qqpim.ui.controller.WifiControllerFactory;
import com.tencent.qqpim.ui.controller.WifiListener;
import com.tencent.belnonor.ui.dialog.DialogManager.DialogBuilder;
import com.tencent.qqpim.ui.dialog.common.DialogRegistry;
import com.tencent.wscl.wslib.platform.Base64Util;
import com.tencent.wscl.wslib.platform.PlatformInfo;
import com.tencent.wscl.wslib.platform.Logger;
import com.tencent.wscl.wslib.platform.PayloadCodec;
import com.tencent.wscl.wslib.platform.wifiap.WifiApUtil;

import qrcodeproto.QrCodeInfo;

public class TransferMainActivity extends PimBaseActivity {

    private final static String TAG = "TransferMainActivity";

    private RelativeLayout qrcodeImageLayout;
    private LinearLayout qrcodeMiddleLayout;
    /** 右下方的部分 */
    private LinearLayout qrcodeBottomLayout;
    /** 扫描二维码 */
    private LinearLayout transferQrcodeView;

    /**
     * Created at the end of initViews; onResume posts to it and would throw if it were still null.
     */
    Handler handler;

    private final boolean isTransferring = false;
    private final boolean isClosing = false;

    /** 屏幕宽度 */
    private int screenWidth;
    /** 屏幕高度 */
    private int screenHeight;

    /** 判断当前是否在前台 */
    boolean paused = true;

    /**
     * Read in initData and compared in onDestroy to decide whether the hotspot must be switched
     * back on.
     */
    private boolean wasHotspotOn = false;

    /** 控制器是否已停止并释放 */
    private boolean controllersReleased = false;

    /** 显示二维码 */
    private ImageView qrcodeImage = null;
    /** 显示wifi名字 */
    TextView wifiNameView = null;
    /**
     * Taken from the top bar in initTopBar; onResume makes it unclickable until a delayed handler
     * message arrives.
     */
    TextView rightButton = null;

    /**
     * Package-private, like the other bare fields, so same-package classes given this activity,
     * such as MainHandler, can read and set it. refreshQrCode turns a null name into "", but
     * onResume stores whatever getSsid returns.
     */
    String ssid;
    boolean wifiScanned;

    private Dialog waitingDialog;

    private TextView deviceNameView;

    TransferController qrcodeController;

    private final TransferListener apListener = new MainTransferListener(this);

    private final WifiListener wifiListener = new MainWifiListener(this);

    WifiController wifiController;

    @Override
    protected void initData() {
        this.wasHotspotOn = WifiApUtil.isWifiApEnabled(this);
    }

    @Override
    protected void initViews() {
        Logger.i(TAG, "initViews()");
        setContentView(R.layout.layout_transfer_main);
        initTopBar();

        qrcodeBottomLayout = (LinearLayout) findViewById(R.id.qrcode_bottom_llayout); // 右下方的部分
        qrcodeMiddleLayout = (LinearLayout) findViewById(R.id.qrcode_middle_llyout); // 右中间的部分
        qrcodeImageLayout = (RelativeLayout) findViewById(R.id.two_dimensional_image_layout); // 二维码图片的部分
        qrcodeImage = (ImageView) findViewById(R.id.two_dimensional_image); // 二维码的图片
        wifiNameView = (TextView) findViewById(R.id.wifi_name); // wifi的名字
        deviceNameView = (TextView) findViewById(R.id.transfer_device_name);
        transferQrcodeView = (LinearLayout) findViewById(R.id.transfer_qrcode_tv);
        transferQrcodeView.setOnClickListener(new QrCodeScanClickListener(this));

        String deviceName = PlatformInfo.getDeviceName();
        deviceNameView.setText(deviceName);

        // 进入本界面，qr数量
        SoftUseUploadController.reportCount(30236, false);

        // The AP manager singleton is set up before either controller because the transfer
        // controller's init takes its AP config, and onResume and refreshQrCode later read its
        // name, password and host address.
        ApManager.getInstance().init();
        ApManager.getInstance().setContext(this);
        Logger.i(TAG, "apname = " + ApManager.getInstance().getApName());

        qrcodeController = TransferControllerFactory.getController();
        qrcodeController.init(this, ApManager.getInstance().getApConfig());
        qrcodeController.setListener(this.apListener);

        wifiController = WifiControllerFactory.getController();
        wifiController.init();
        wifiController.setListener(wifiListener);
        wifiController.scanNow(); // Scan hotspot immediately

        handler = new MainHandler(this);
    }

    @Override
    protected void onUIInitFinished() {
        // Reports one of two counters: 30331 when connected with a non-empty network name, 30332
        // when not connected or when the name is empty.
        if (wifiController.isWifiConnected()) {
            final String ssid = wifiController.getSsid();
            if (TextUtils.isEmpty(ssid)) {
                SoftUseUploadController.reportCount(30332, false);
            } else {
                SoftUseUploadController.reportCount(30331, false);
            }
        } else {
            SoftUseUploadController.reportCount(30332, false);
        }

        // Without mounted external storage a one-button warning dialog appears; its confirm action
        // is handled by NoSdCardConfirmListener.
        if (!isSdCardMounted()) {
            DialogBuilder builder = new DialogBuilder(this, TransferMainActivity.class);
            builder.setTitleRes(R.string.str_warmtip_title).setMessage(R.string.no_sd_exception).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButtonRes(R.string.str_OK, new NoSdCardConfirmListener(this));
            Dialog mOneBtnDialog = builder.create(1);
            mOneBtnDialog.show();
        }
    }

    /**
     * 读取屏幕分辨率
     */
    private void readScreenSize() {
        DisplayMetrics metric = new DisplayMetrics();
        WindowManager wm = (WindowManager) AppContext.context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels; // 屏幕宽度（像素）
        screenHeight = metric.heightPixels; // 屏幕高度（像素）
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        readScreenSize();

        // 重新设置二维码大小
        RelativeLayout.LayoutParams rParam = (RelativeLayout.LayoutParams) qrcodeImageLayout.getLayoutParams();
        // The QR area is a square two thirds of the screen width; for example, a width of 720 px
        // gives 480 × 480.
        rParam.width = screenWidth * 2 / 3;
        rParam.height = screenWidth * 2 / 3;
        qrcodeImageLayout.setLayoutParams(rParam);

        LinearLayout.LayoutParams llParam = (LinearLayout.LayoutParams) transferQrcodeView.getLayoutParams();

        if (screenWidth <= 320 && screenHeight <= 480) { // 调整重合部分
            // The same LayoutParams objects are edited in place and set back so each view picks up
            // its smaller margins.
            rParam.topMargin = 10;
            qrcodeImageLayout.setLayoutParams(rParam);

            rParam = (RelativeLayout.LayoutParams) qrcodeMiddleLayout.getLayoutParams();
            rParam.topMargin = 2;
            qrcodeMiddleLayout.setLayoutParams(rParam);

            LinearLayout.LayoutParams wifiNameParam = (LinearLayout.LayoutParams) wifiNameView.getLayoutParams();
            wifiNameParam.topMargin = 0;
            wifiNameView.setLayoutParams(wifiNameParam);

            rParam = (RelativeLayout.LayoutParams) qrcodeBottomLayout.getLayoutParams();
            rParam.bottomMargin = 10;
            qrcodeBottomLayout.setLayoutParams(rParam);

            llParam.topMargin = 1;
            llParam.height = LinearLayout.LayoutParams.MATCH_PARENT;
            transferQrcodeView.setLayoutParams(llParam);
        }
    }

    /**
     * Sd card is mounted ?
     */
    public static boolean isSdCardMounted() {
        // Only MEDIA_MOUNTED counts; read-only mounts and every other state return false.
        String extstorage_state = Environment.getExternalStorageState();
        if (extstorage_state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "onResume()");
        paused = false;
        rightButton.setClickable(false);
        handler.sendEmptyMessageDelayed(10, 300); // 300ms后设置可点击

        // The network name is read again on every resume. An empty name shows the no-network hint
        // and posts no delayed message 1.
        if (wifiController.isWifiConnected()) {
            this.ssid = wifiController.getSsid();
            if (TextUtils.isEmpty(this.ssid)) {
                wifiNameView.setText(R.string.no_wifi_tips);
            } else {
                wifiNameView.setText(this.getString(R.string.wifi_name_tips, ssid));
            }
            wifiScanned = false;
            if (!TextUtils.isEmpty(this.ssid)) {
                handler.sendEmptyMessageDelayed(1, 500);
            }
        } else {
            this.ssid = "";
            wifiNameView.setText(R.string.no_wifi_tips);
        }

        showToast("开始扫描wifi");
        // The target AP name is set before message 9 is posted; that message carries the current
        // network name in obj, which is "" when not connected.
        wifiController.setTargetAp(ApManager.getInstance().getApName());
        Message msg = Message.obtain();
        msg.what = 9;
        msg.obj = this.ssid;
        handler.sendMessage(msg);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i(TAG, "onStop()");
    }

    /**
     * 初始化topbar
     * */
    private final void initTopBar() {
        AndroidLTopbar topBar = (AndroidLTopbar) findViewById(R.id.transfer_main_topbar);
        topBar.setTitleText(R.string.transfer_main_title);
        rightButton = (TextView) topBar.findViewById(R.id.right_button);
        topBar.setRightButtonVisible(false);
        topBar.setLeftImageView(true, new MainBackClickListener(this), R.drawable.topbar_back_def);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes the wifi listener before stopping the transfer controller, unregistering
        // the receiver and releasing, then marks controllersReleased so onDestroy skips teardown.
        // Transfer stats are committed only on this path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            wifiController.removeListener();
            qrcodeController.stop();
            wifiController.unregisterWifiReceiver();
            Logger.d(TAG, "onKeyDown():unRegWifiBroadcastReceiver");

            wifiController.release();
            controllersReleased = true;

            UsageStatProcessor.getInstance().commitTransferStats();
        }
        return super.onKeyDown(keyCode, event);
    }

    final void showToast(String text) {
        // Toasts appear only in debug mode; otherwise the text is dropped.
        if (DebugSettings.getInstance().isDebugMode())
            Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The payload is serialised, run through PayloadCodec, Base64-encoded, stripped of CRLF pairs
     * and appended to a fixed URL prefix that the QR code encodes.
     */
    final void refreshQrCode() {
        Logger.i(TAG, "refleshDimensionalImage()");
        if (wifiController.isWifiConnected()) {
            this.ssid = wifiController.getSsid();
            if (this.ssid == null) {
                this.ssid = "";
            }
        } else {
            this.ssid = "";
        }
        Logger.i(TAG, "refleshDimensionalImage() ssid = " + this.ssid);

        String url = null;
        try {
            QrCodeInfo append = new QrCodeInfo();
            append.hostIp = ApManager.getInstance().getHostIp();
            append.transferType = getTransferType();
            append.apPassword = ApManager.getInstance().getApPassword();
            append.apId = 0;
            append.ssid = this.ssid;
            append.deviceInfo = ApManager.getInstance().getDeviceInfo();
            // apId is parsed from the AP name in base 10. A non-numeric name throws, the catch
            // leaves url null, and no QR image is drawn.
            append.apId = Integer.parseInt(ApManager.getInstance().getApName(), 10);

            byte[] payload = PayloadCodec.encode(append.toByteArray());
            url = "http://qrcode.example/t?c=" + removeLineBreaks(Base64Util.encode(payload));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(url)) {
            try {
                WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Bitmap qrcodeBitmap = null;
                // The bitmap side is 5/8 of the display width below 350 px and 3/4 from 350 px up;
                // for example, 320 gives 200 and 720 gives 540.
                if (display.getWidth() < 350) {
                    qrcodeBitmap = QrCodeEncoder.encode(url, display.getWidth() * 5 / 8);
                } else {
                    qrcodeBitmap = QrCodeEncoder.encode(url, display.getWidth() * 3 / 4);
                }

                // A null bitmap leaves the previous image in place.
                if (qrcodeBitmap != null) {
                    qrcodeImage.setImageBitmap(qrcodeBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only CRLF pairs are removed; a lone LF or CR stays, and null gives "".
     */
    public static String removeLineBreaks(String source) {
        if (source == null)
            return "";

        return source.replace("\r\n", "");
    }

    @Override
    public void setFinishOnTouchOutside(boolean finish) {
        super.setFinishOnTouchOutside(finish);
    }

    private int getTransferType() {
        return 2;
    }

    /**
     * DialogRegistry is released under this class, the key the dialogs built here use; teardown
     * runs only if the back key has not already done it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy()");
        DialogRegistry.release(TransferMainActivity.class);
        wifiController.removeListener();
        if (!controllersReleased) {
            qrcodeController.stop();
            wifiController.unregisterWifiReceiver();
            wifiController.release();
            controllersReleased = true;
        }

        // The hotspot is switched back on only if it was on at startup and is off now; a failure
        // is only printed.
        if (wasHotspotOn && WifiApUtil.isWifiApEnabled(this) == false) {
            // 恢复热点
            try {
                WifiApUtil.setWifiApEnabled(this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void openPictureList() {
        wifiController.removeListener(); // 去掉来自wifi的回调.
        Intent intent = new Intent();
        intent.setClass(TransferMainActivity.this, TransferPictureListActivity.class);
        // 发送键值，区分从哪个页面
        intent.putExtra("key_src_transfer_main_activity", "value_src_transfer_main_activity");
        startActivity(intent);
    }

    final void openScanScreen() {
        Intent i = new Intent();
        i.setClass(this, TransferScanActivity.class);
        startActivity(i);
    }

    /**
     * The dialog is built once and reused, so only the first call's text becomes its title and
     * later texts are ignored. Any error while building or showing is swallowed, and nothing is
     * shown once the activity is finishing.
     */
    final void showWaitingDialog(String text) {
        try {
            if (waitingDialog == null) {
                final DialogBuilder b = new DialogBuilder(this, TransferMainActivity.class);
                b.setTitle(text).setCancelable(true);
                waitingDialog = b.create(3);
            }
    
            if (waitingDialog != null && !this.isFinishing()) {
                if (!waitingDialog.isShowing()) {
                    waitingDialog.show();
                }
    
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Does nothing once the activity is finishing or when no dialog has been built.
     */
    final void dismissWaitingDialog() {
        if (waitingDialog != null && !this.isFinishing()) {
            if (waitingDialog.isShowing()) {
                waitingDialog.dismiss();
            }
        }
    }

}
