/*
 * Scans a QR code with the camera and, when the code carries access point details from the sending
 * phone, joins that network as the receiving side of a transfer. The lifecycle and SurfaceHolder
 * callbacks open the camera through CameraManager and start a CaptureHandler decode loop, which
 * hands each hit to handleDecodeResult. That method parses ssid, encryption, password and port
 * into fields, shows a loading dialog and starts QrConnectRunnable on a new thread. Server logic
 * callbacks arrive through notifyMessage and are re-posted to PrepareHandler on the main thread.
 * There they close the dialog, send usage reports once, or open ShiftingActivity as the server
 * side.
 */
package com.tencent.transfer.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.tencent.qqpim.bll.qrcode.decode.InactivityTimer;
import com.tencent.qrcode.camera.CameraManager;
import com.tencent.qrcode.camera.ViewfinderView;
import com.tencent.transfer.sdk.access.ILogicObsv;
import com.tencent.transfer.sdk.access.IServerLogic;
import com.tencent.transfer.sdk.access.SoftUseInfoUploadLogic;
import com.tencent.transfer.tool.PathConfig;
import com.tencent.transfer.tool.PayloadEncoder;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.transfer.ui.component.TopBar;
import app.util.TextCodec;
import com.tencent.transfer.logic.LogicFactory;
import com.tencent.belnonor.R;
import scan.CaptureHandler;
import com.tencent.belnonor.ui.SmsPermissionHelper;
import com.tencent.transfer.ui.util.DialogUtil;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.Vector;
import android.widget.Toast;

public class CodeCaptureActivity extends Activity implements SurfaceHolder.Callback, ILogicObsv {

    /**
     * Built in a field initializer, so it binds to the looper of the thread that constructs the
     * activity, which is the main thread; notifyMessage forwards every server logic callback here.
     */
    private final Handler handler = new PrepareHandler(this);

    /**
     * Access point details filled by handleDecodeResult; all four are reset before each parse, so
     * a code that fails to parse cannot keep the previous code's values.
     */
    String ssid = null;
    private String password = null;
    private String encryption = null;
    private int port = 0;

    private InactivityTimer inactivityTimer;
    /**
     * Decode loop that drives the camera preview; it is null while paused and created lazily by
     * initCamera or surfaceChanged.
     */
    CaptureHandler captureHandler;
    /**
     * True once the preview surface exists, so onResume can open the camera directly instead of
     * waiting for surfaceCreated.
     */
    private boolean hasSurface;
    /**
     * Never given a non-null value here, and onResume clears it along with characterSet, so each
     * CaptureHandler is built with null formats and a null character set.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private ViewfinderView viewfinderView;
    private String characterSet;
    private CameraManager cameraManager;

    private String resultText = null;
    private ProgressDialog progressDialog = null;
    private Dialog alertDialog = null;
    
    IServerLogic serverLogic = null;
    
    /**
     * One-shot guards for the usage reports sent in PrepareHandler; connectAp clears both when a
     * different SSID is joined, so each report goes out at most once per network.
     */
    boolean hasReportedScan = false;
    boolean hasReportedFailure = false;

	/**
	 * Decoded SSID from the latest connectAp call, compared against the next one to decide whether
	 * the report guards reset.
	 */
	String lastConnectedSsid = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.code_capture);
        findViewById(R.id.capture_action_button).setOnClickListener(onClickListener);
        TopBar topBar = (TopBar) findViewById(R.id.capture_top_bar);
        topBar.setTitleTextId(R.string.capture_title, R.dimen.capture_title_color);
		topBar.setLeftButton(true, onClickListener, R.color.back_icon);
		topBar.setRightButton(false, null);
        cameraManager = new CameraManager(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
        inactivityTimer = new InactivityTimer(this);
        hasSurface = false;

        // The activity registers as observer before Wi-Fi is turned on, so callbacks raised from
        // here on reach notifyMessage.
        serverLogic = LogicFactory.getInstance().getServerLogic(getApplicationContext().getApplicationContext());
        serverLogic.setObserver(this);
        serverLogic.openWifi();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface survived the pause, the camera opens now; otherwise surfaceCreated opens
        // it once the surface exists. SURFACE_TYPE_PUSH_BUFFERS is the legacy type that older
        // platform versions require for camera previews.
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        // Decoding stops and the camera is released; the handler is nulled so that the next
        // initCamera or surfaceChanged builds a fresh one.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        cameraManager.closeDriver();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        inactivityTimer.shutdown();
    }

    /**
     * Opens the camera on the given surface and shows the error dialog on any open failure or
     * missing camera permission; otherwise it creates the decode handler if none exists yet.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            Display display = this.getWindow().getWindowManager().getDefaultDisplay();
            Rect r = surfaceHolder.getSurfaceFrame();
            Point size = new Point(display.getWidth(), display.getHeight());
            // align the preview frame to the bottom right corner of the screen
            r.offsetTo(size.x - r.width(), size.y - r.height());
            cameraManager.openDriver(surfaceHolder, r);
        } catch (IOException ioe) {
            showErrorDialog();
            return;
        } catch (RuntimeException e) {
            showErrorDialog();
            return;
        }
        // The permission check runs only after openDriver succeeded; without CAMERA permission the
        // dialog is shown and no decode handler is created.
        if (!SmsPermissionHelper.checkPermission(this, Manifest.permission.CAMERA)) {
            showErrorDialog();
        } else if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats, characterSet, cameraManager);
        }
    }

    /**
     * Reopens the driver with the same bottom-right frame as initCamera on every surface change,
     * then creates the decode handler if none exists; no permission check is made on this path.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            Display display = this.getWindow().getWindowManager().getDefaultDisplay();
            Rect r = holder.getSurfaceFrame();
            Point size = new Point(display.getWidth(), display.getHeight());
            r.offsetTo(size.x - r.width(), size.y - r.height());
            cameraManager.openDriver(holder, r);
        } catch (IOException ioe) {
            showErrorDialog();
            return;
        } catch (RuntimeException e) {
            showErrorDialog();
            return;
        }
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this, decodeFormats, characterSet, cameraManager);
        }
    }

    /**
     * The dialog cannot be cancelled, so the user must press the confirm button, which
     * CameraErrorDialogListener handles.
     */
    private void showErrorDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CodeCaptureActivity.class);
        builder.setTitleRes(R.string.camera_error_title).setMessageRes(R.string.camera_error_message)
                .setCancelable(false)
                .setPositiveButtonRes(R.string.camera_error_confirm, new CameraErrorDialogListener(this));
        builder.create(1).show();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated call from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the flag is cleared here; the camera itself is closed in onPause.
        hasSurface = false;
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent event) {
        // Back tells the server logic that the receiver is leaving, then falls through to the
        // default key handling, so the activity still closes.
        if (keycode == KeyEvent.KEYCODE_BACK) {
            exitReceiver();
        }
        return super.onKeyDown(keycode, event);
    }

    final void exitReceiver() {
        if (serverLogic != null) {
            serverLogic.receiverExit();
        }
    }

    /**
     * Nothing happens while the invalid-code dialog is showing, so one bad scan produces one
     * dialog. Example: text after the first '?' that decodes to "Home|WPA|secret|8080" gives ssid
     * Home, encryption WPA, password secret and port 8080, and starts the connection thread. Only
     * three parts, or a non-numeric port, leaves ssid null and shows the invalid-code dialog.
     */
    public final void handleDecodeResult(Result result) {
        if (alertDialog == null || !alertDialog.isShowing()) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(200);
            String procontent = getString(R.string.connecting_tip);
            // An open loading dialog is reused instead of stacking another.
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = DialogUtil.showLoadingDialog(this, procontent, true, false, null);
            }
            resultText = result.getText();
            boolean isFinish = false;
            if (TextUtils.isEmpty(resultText)) {
                isFinish = true;
            } else {
                // only codes generated by the sending phone carry the access point data after '?'
                if (resultText
                        .contains("https://transfer.example/jump/index.html?")) {
                    // Everything after the first '?' is taken as the encoded payload.
                    int index = resultText.indexOf("?");
                    String jsonStr = resultText.substring(index + 1, resultText.length());
                    ssid = null;
                    encryption = null;
                    password = null;
                    port = 0;
                    try {
                        new PayloadEncoder();
                        String decodedStr = PayloadEncoder.decode(jsonStr.getBytes("UTF-8"));
                        // payload format: ssid|encryption|password|port
                        String[] keyvals = decodedStr.split("\\|");
                        // Fields are set only when at least four parts exist; any parts beyond the
                        // fourth are ignored.
                        if (keyvals != null && keyvals.length > 3) {
                            ssid = keyvals[0];
                            encryption = keyvals[1];
                            password = keyvals[2];
                            port = Integer.valueOf(keyvals[3]);

                            new StringBuilder("ssid:").append(ssid).append(" epn:").append(encryption).append(" pwd:")
                                    .append(password).append(" port:").append(port);
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (NumberFormatException e) {
                        // A non-numeric port throws the whole code away by nulling ssid, which
                        // sends it to the invalid-code branch.
                        ssid = null;
                    }

                    if (ssid == null) {
                        isFinish = true;
                    } else {
                        new StringBuilder("ssid:").append(ssid).append(" encryption:").append(encryption)
                                .append(" password:").append(password);
                    }
                } else {
                    isFinish = true;
                }
            }
            
            // For an invalid or foreign code, closing the loading dialog also restarts the
            // preview, and then the invalid-code dialog appears; InvalidCodeDialogListener handles
            // its button.
            if (isFinish) {
                dismissProgress();
                String message = getString(R.string.invalid_code_message);
                alertDialog = DialogUtil.showCustomDialog(this, "", "", message, R.color.invalid_code_icon,
                        getString(R.string.invalid_code_confirm), "", new InvalidCodeDialogListener(this), null, true, 0);
                if (alertDialog != null && this != null && !isFinishing()) {
                    alertDialog.show();
                }
            } else {
            	// A valid code resets the inactivity timer, and the connection runs off the main
            	// thread in QrConnectRunnable, which is given this activity.
            	inactivityTimer.reschedule();
                new Thread(new QrConnectRunnable(this)).start();
            }
        }
    }

    /**
     * The preview restarts only when a loading dialog was actually dismissed, so scanning resumes
     * after an attempt ends; nothing happens once the activity is finishing.
     */
    final void dismissProgress() {
        if (!isFinishing() && progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            if (captureHandler != null) {
                captureHandler.restartPreview();
            }
        }
    }

    public final ViewfinderView getViewfinder() {
        return viewfinderView;
    }

    /**
     * Returns the decode loop handler, not PrepareHandler, so it is null while paused.
     */
    public final Handler getHandler() {
        return captureHandler;
    }

    public final void drawViewfinder() {
        viewfinderView.clearResultBitmap();
    }

    public final CameraManager getCameraManager() {
        return cameraManager;
    }

    @Override
    public void notifyMessage(Message msg) {
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * Static, with the activity passed in explicitly. An empty apInfo posts ApInfoMissingRunnable
     * to the UI thread; otherwise the value is decoded with TextCodec, turned into a String with
     * the default charset and passed to startAPConnection.
     */
    static void connectAp(CodeCaptureActivity activity, String apInfo) {
        if (TextUtils.isEmpty(apInfo)) {
            activity.runOnUiThread(new ApInfoMissingRunnable(activity));
        } else {
            String decoded = new String(TextCodec.decode(apInfo));
            activity.serverLogic.startAPConnection(decoded, 1);
            // Example: joining A and then A again keeps the report guards; joining B afterwards
            // clears both and records B.
            if (activity.lastConnectedSsid == null || !activity.lastConnectedSsid.equals(decoded)) {
                activity.hasReportedScan = false;
                activity.hasReportedFailure = false;
                activity.lastConnectedSsid = decoded;
            }
        }
    }

    /**
     * Messages that arrive after the activity has been garbage collected are dropped by the null
     * check in handleMessage.
     */
    private static final class PrepareHandler extends Handler {

        // 防止handler泄露
        private WeakReference<CodeCaptureActivity> activityRef;

        PrepareHandler(CodeCaptureActivity activity) {
            activityRef = new WeakReference<CodeCaptureActivity>(activity);
        }

        @Override
        public final void handleMessage(Message msg) {
            if (msg != null) {
                final CodeCaptureActivity activity = activityRef.get();
                if (activity != null) {
                    new StringBuilder("prepareHandler handleMessage ").append(msg.what);
                    // The first group of codes is accepted without any action.
                    switch (msg.what) {
                        case 1:
                        case 7:
                        case 22:
                        case 23:
                        case 26:
                        case 101:{
                        	break;
                        }
                        // Closes the loading dialog and sends usage event 90066 at most once per
                        // network; connectAp resets the guard.
                        case 18:{
                            activity.dismissProgress();
	                    	if(!activity.hasReportedScan)
	                    	{
	                    		activity.hasReportedScan = true;
		                    	SoftUseInfoUploadLogic.add(90066);
	                    	}
                        	break;
                        }
                        // Clears the server logic status.
                        case 1010: {
                            new StringBuilder("sender name is : ").append(msg.obj);
                            activity.serverLogic.clearStatus();
                            break;
                        }
                        // Shows a short toast and closes the loading dialog, which also restarts
                        // scanning.
                        case 1018: {
                            new StringBuilder("arg1 is ").append(msg.obj);
                            ToastUtil.showToast("对方还在选择资料", Toast.LENGTH_SHORT);
                            activity.dismissProgress();
                            break;
                        }

                        case 1013:{
                        	
                        	new StringBuilder("start http fail, error code").append(msg.obj);
                            if(PathConfig.debugMode){
                            	ToastUtil.showToast("启动http server失败, error code" + msg.obj, Toast.LENGTH_SHORT);
                            }
                            
                            activity.dismissProgress();
                        	break;
                        }
                        // Debug builds also show a toast; failure event 90070 is sent at most once
                        // per network.
                        case 1011: {
                            activity.dismissProgress();
                            if(PathConfig.debugMode){
                            	ToastUtil.showToast("接收机连接发送机http失败", Toast.LENGTH_SHORT);
                            }
                        	if(!activity.hasReportedFailure)
                        	{
                        		activity.hasReportedFailure = true;
	                        	SoftUseInfoUploadLogic.add(90070);
                        	}
                        	break;
                        }
                        case 1008:
                        	activity.dismissProgress();
                        	break;
                        // Hands over to ShiftingActivity with INTENT_EXTRA_IS_SERVER set to true
                        // and finishes this screen, so back does not return to the scanner.
                        case 1007: {
                            Intent intent = new Intent();
                            intent.setClass(activity, ShiftingActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("INTENT_EXTRA_IS_SERVER", true);
                            intent.putExtras(bundle);
                            activity.startActivity(intent);
                            activity.finish();
                            break;
                        }

                        // The request from the server logic is accepted at once, without asking
                        // the user.
                        case 1004: {
                            activity.serverLogic.receiverIsAccept(true);
                            break;
                        }

                        case 1012: {
                            activity.dismissProgress();
                            break;
                        }
                        default: {
                            new StringBuilder("prepareHandler default msg what = ").append(msg.what);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Field initializers run in the constructor before onCreate, so this listener already exists
     * when onCreate attaches it, even though it is declared last.
     */
    protected View.OnClickListener onClickListener = new CodeCaptureClickListener(this);
}
