/*
 * Base for camera screens that scan a QR code and drive a cloud login from it. initData builds the
 * InactivityTimer, the CameraManager and the viewfinder. Once the preview surface exists, the
 * camera driver is opened and a ScanResultHandler is created, which starts the decode thread and
 * feeds it frames. Decoded text comes back to onCodeScanned, which branches on
 * UrlType.checkUrlType; one branch starts a TalvaZaModel whose callbacks are reposted through
 * activityHandler, leading on to startPimCheck, onUserIdResult and finally the login confirm or
 * result screens. onStop tears down the decode loop and the camera, and onDestroy stops the timer
 * and closes the dialogs.
 */
package com.tencent.qqpim.bll.qrcode.decode;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;

import com.tencent.beacon.event.UserAction;
import com.tencent.qqpim.R;
import com.tencent.qrcode.camera.CameraManager;
import com.tencent.qrcode.camera.PlanarYUVLuminanceSource;
import com.tencent.qrcode.camera.ViewfinderView;
import com.tencent.belnonor.qqyunlogin.ui.LoginConfirmActivity;
import com.tencent.belnonor.qqyunlogin.ui.LoginResultActivity;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.belnonor.ui.dialog.DialogManager;
import com.tencent.wscl.wslib.platform.FileLog;

import java.io.IOException;
import java.lang.ref.WeakReference;

import account.AccountApiProvider;
import callback.ActivityCallback;
import executor.BackgroundExecutor;
import account.login2.UserIdentityProcessor;
import login.LoginHelper;
import app.util4.MainThread2;
import app.recommend.fetch.GuidCallback;
import app.recommend.fetch.SharkNetworkManager;
import app.report2.SoftUseUploadController;
import app.ui.util.ErrorDialogs;
import app.ui.util.UrlType;
import app.talvaza.TalvaZaListener;
import app.talvaza.TalvaZaModel;
import app.talvaza.TalvaZaResult;

/**
 * 支持使用相机扫描二维码的Activity的基类，封装了一些公共的逻辑。
 */
public abstract class CameraActivity extends PimBaseActivity implements SurfaceHolder.Callback, TalvaZaListener {

    protected Context context;
    private Dialog waitingDialog;
    /**
     * Last decoded text, kept so that TalvaZaModel gets it and openLoginConfirm can pass it on as
     * the "code" extra.
     */
    protected String scanResult = null;

    /**
     * Set once the preview surface has been handled. surfaceCreated checks it so the camera is
     * opened only once per surface, and surfaceDestroyed and onStop clear it.
     */
    protected boolean cameraReady;
    protected boolean resultHandled = false;
    protected boolean paused = false;
    protected boolean cancelable = true;
    protected boolean flashOn = false;

    protected InactivityTimer inactivityTimer;
    /**
     * Main-thread side of the decode loop. It is null until the camera driver opens and null again
     * after onStop, which is why callers of getHandler check for null.
     */
    protected ScanResultHandler decodeHandler;
    protected CameraManager cameraManager;

    protected ViewfinderView viewfinderView;

    /**
     * Non-cancelable dialog shown while the scanned code is checked; onUserIdResult closes it.
     */
    private Dialog connectingDialog = null;

    /**
     * 开始扫描的时间
     */
    private long startTime = 0L;

    /**
     * Created together with the activity, so it is bound to the looper of the thread that
     * constructs it, which is the main thread for an activity.
     */
    protected final ActivityHandler activityHandler = new ActivityHandler(this);

    @Override
    protected void initData() {
        // The timer's constructor already schedules the idle finish and registers its battery
        // receiver, so onDestroy must shut it down.
        inactivityTimer = new InactivityTimer(this);
        cameraManager = new CameraManager(getApplication());
        cameraReady = false;
        context = this;
        // Reference point for reportScanTime.
        startTime = System.currentTimeMillis();
        setContentView(R.layout.activity_code_capture);
        setupBackButton();
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        viewfinderView.setCameraManager(cameraManager);
    }

    private void setupBackButton() {
        ImageView btn_backicon = (ImageView) findViewById(R.id.iv_code_back);
        btn_backicon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The cancel is reported before the activity finishes.
                setTalvaZaUploadCancel();
                CameraActivity.this.finish();
            }
        });
    }

    /**
     * 回退键
     */
    public void setTalvaZaUploadCancel() {
        SoftUseUploadController.reportFourValues(30079, 2, 0, 0);
    }


    /**
     * Entry point for a decoded result. ScanResultHandler calls it after setting its state to
     * SUCCESS, so no new frame is requested until restartPreview runs. A type value other than 1
     * to 4 does nothing and leaves scanning paused.
     */
    protected void onCodeScanned(final String uri, final Bitmap barcode) {
        vibrate();
        // Stored before branching because the later steps (TalvaZaModel, openLoginConfirm) read
        // the field.
        scanResult = uri;
        switch (UrlType.checkUrlType(scanResult)) {
            case 1:
                readJumpFromIntent();
                break;
            case 2:
                showInvalidCodeDialog();
                break;
            case 3:
                jumpToBackUriIfNeeded();
                break;
            case 4:
                reportScanTime();
                break;
        }
    }

    protected abstract void readJumpFromIntent();

    /**
     * 扫描成功后开始云登录
     */
    protected void jumpToBackUriIfNeeded() {
        // The timer is stopped first so the idle finish cannot close the screen while the check
        // runs; after shutdown, reschedule has no effect.
        inactivityTimer.shutdown();
        showCheckingDialog("");
        // The model is given this activity, which implements TalvaZaListener; results come back
        // through handleTalvazaResult and loginAffirm.
        TalvaZaModel mTalvaZaModel = new TalvaZaModel(this, scanResult);
        mTalvaZaModel.scanSuccess();
    }

    private void vibrate() {
        // Vibrates for 200 ms. Any exception is only printed, so a missing service or a denied
        // vibration does not stop result handling.
        try {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportScanTime() {
        // Milliseconds elapsed since initData. For example, a start of 1000 and a current time of
        // 4500 give 3500. The timer is stopped afterwards.
        long timeConsumed = System.currentTimeMillis() - startTime;
        UserAction.onUserAction("BelnoNor_Beacon_Share_Scan_Time", true, timeConsumed, -1,
                null, false);
        inactivityTimer.shutdown();

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            Rect frame = holder.getSurfaceFrame();
            // Moves the surface rectangle so that its bottom-right corner meets the display's. For
            // example, a 1080×1920 display and a 1080×1800 frame give an origin of (0, 120).
            frame.offsetTo(display.getWidth() - frame.width(), display.getHeight() - frame.height());
            // If openDriver throws, the method returns before any ScanResultHandler exists, so no
            // frames are decoded and getHandler stays null.
            cameraManager.openDriver(holder, frame);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // A repeated surface change reuses the running handler instead of starting a second decode
        // thread.
        if (decodeHandler == null) {
            decodeHandler = new ScanResultHandler(this, null, null, cameraManager);
        }
    }

    /**
     * FrameDecodeHandler calls this from the decode thread with the rotated frame, whose width and
     * height are already swapped.
     */
    public PlanarYUVLuminanceSource getPlanarYUVLuminanceSource(byte[] rotatedData, int width,
            int height) {
        return cameraManager.buildLuminanceSource(rotatedData, width, height);
    }

    public Handler getHandler() {
        return decodeHandler;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    /**
     * ScanResultHandler.restartPreview calls this each time scanning resumes.
     */
    public void drawViewfinder() {
        viewfinderView.clearResultBitmap();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Ensures initCamera runs only once until surfaceDestroyed or onStop clears the flag.
        if (!cameraReady) {
            cameraReady = true;
            initCamera(holder);
        }
    }

    /**
     * Opens the camera with the surface frame offset in the same way as in surfaceChanged. It
     * creates the ScanResultHandler only if none exists yet.
     */
    public void initCamera(SurfaceHolder surfaceHolder) {
        try {
            Display display = getWindow().getWindowManager().getDefaultDisplay();
            Rect frame = surfaceHolder.getSurfaceFrame();
            frame.offsetTo(display.getWidth() - frame.width(), display.getHeight() - frame.height());
            cameraManager.openDriver(surfaceHolder, frame);
        } catch (IOException ioExc) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        if (decodeHandler == null) {
            decodeHandler = new ScanResultHandler(this, null, null, cameraManager);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraReady = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // stopAndWait must run before closeDriver, so the preview is stopped and the decode thread
        // told to quit while the camera is still open. Nulling the field lets the next surface
        // callback build a fresh handler and decode thread.
        if (decodeHandler != null) {
            decodeHandler.stopAndWait();
            decodeHandler = null;
        }
        cameraReady = false;
        cameraManager.closeDriver();
    }

    /**
     * 云登陆结果
     *
     * @param result         云登陆结果
     * @param talvaZaResult 云登陆结果对象
     */
    @Override
    public void handleTalvazaResult(int result, TalvaZaResult talvaZaResult) {
        // The result is reposted to activityHandler, so onTalvaZaResult runs on that handler's
        // looper whatever thread calls this method.
        Message m = activityHandler.obtainMessage();
        m.what = HANDLER_MSG_LOGIN_RESULT;
        m.arg1 = result;
        m.obj = talvaZaResult;
        activityHandler.sendMessage(m);
    }

    @Override
    public void loginAffirm(int result) {
        // The affirm code travels in arg1, and ActivityHandler opens LoginResultActivity with it.
        Message m = activityHandler.obtainMessage();
        m.arg1 = result;
        m.what = HANDLER_MSG_AFFIRM_RESULT;
        activityHandler.sendMessage(m);
    }

    /**
     * 错误的二维码
     */
    protected void showInvalidCodeDialog() {
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CameraActivity.class);
        builder.setMessageRes(R.string.str_warmtip_title).
                setSecondaryMessageRes(R.string.invalid_code).
                setIconRes(0).setPositiveButtonRes(
                R.string.str_OK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // OK restarts the idle countdown and asks for a new preview frame, because
                        // the decode loop stopped when the code was scanned.
                        inactivityTimer.reschedule();
                        if (decodeHandler != null) {
                            decodeHandler.restartPreview();
                        }
                    }
                });
        builder.create(1).show();
    }

    /**
     * 显示等待中类型的 dialog，可以被 back 键取消
     *
     * @param msg 显示的文字
     */
    protected void showWaitingDialog(String msg) {
        // Once the activity is finishing, no dialog is created.
        if (isFinishing()) {
            return;
        }
        DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(this, CameraActivity.class);
        builder.setSecondaryMessage(msg).
                setCancelable(true).
                setOnCancelListener(null);
        waitingDialog = builder.create(3);
        waitingDialog.show();
    }

    /**
     * 取消等待中类型的 dialog
     */
    protected void dismissWaitingDialog() {
        if (waitingDialog != null) {
            waitingDialog.dismiss();
        }
    }

    /**
     * 处理获取用户身份的结果
     *
     * @param result          结果码
     * @param unkownErrorCode 结果码为 6 时的具体出错代码
     */
    protected void onUserIdResult(int result, int unkownErrorCode) {
        // The checking dialog is closed first, whatever the result.
        dismissConnectingDialog();
        // Codes 0 to 2 continue the login flow. Codes 3 to 7 and any other value become
        // HANDLER_MSG_AFFIRM_ERROR messages, so the error dialog is shown on activityHandler's
        // thread.
        switch (result) {
            case 0:
                // 是否需要进行PIM验证
                boolean isCheckPim = UserIdentityProcessor.getInstance().getCheckPim();
                // When a PIM check is required, the flow goes through the LoginHelper login first;
                // otherwise the confirm page opens directly.
                if (isCheckPim) {
                    FileLog.logInfo("CheckPim", "CameraActivity : notifyGetUserIdFinished needCheckPim " + Boolean.toString(isCheckPim));
                    continueToConfirm();
                    break;
                } else {
                    // 不需要PIM验证，直接打开登录确认页
                    openLoginConfirm();
                    break;
                }
            case 1:
                continueToConfirm();
                break;
            case 2:
                // The current account is logged out before the login step.
                AccountApiProvider.getAccount().logout();
                continueToConfirm();
                break;
            case 3:
            case 4:
            case 5:
            case 7:
                FileLog.logError("CameraActivity", "error return code = " + result);
                // The code travels in arg1; arg2 stays 0 for these cases.
                Message errorMsg = activityHandler.obtainMessage(HANDLER_MSG_AFFIRM_ERROR, result, 0);
                activityHandler.sendMessage(errorMsg);
                break;
            case 6:
                FileLog.logError("CameraActivity", "error return msgid = " + result + " initUnkonwErrorCode = " + unkownErrorCode);
                /* 6 arg2为未知错误码 */
                Message errorMsgUnkown = activityHandler.obtainMessage(HANDLER_MSG_AFFIRM_ERROR, 6, unkownErrorCode);
                activityHandler.sendMessage(errorMsgUnkown);
                break;
            // Unknown codes are reported as code 6, with the given error code in arg2. From
            // startPimCheck that error code is 0, so a result of 9 ends in showUnknownError(act,
            // 0).
            default:
                FileLog.logError("CameraActivity", "error return msgid = " + result + " initUnkonwErrorCode = " + unkownErrorCode);
                /* 6 arg2为未知错误码 */
                Message defaultErrorMsgUnkown = activityHandler.obtainMessage(HANDLER_MSG_AFFIRM_ERROR, 6, unkownErrorCode);
                activityHandler.sendMessage(defaultErrorMsgUnkown);
                break;
        }
    }

    /**
     * 在主线程显示不可取消的等待 dialog
     *
     * @param msg 显示的文字
     */
    protected void showCheckingDialog(final String msg) {
        // Posted through MainThread2 so that the dialog is built on the main thread whoever calls
        // this method.
        MainThread2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.DialogBuilder builder = new DialogManager.DialogBuilder(CameraActivity.this, CameraActivity.class);
                // Back cannot close this dialog; only dismissConnectingDialog does.
                builder.setSecondaryMessage(msg).
                        setCancelable(false).
                        setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialogInterface) {
                            }
                        });
                connectingDialog = builder.create(3);
                connectingDialog.show();
            }
        });
    }

    private void dismissConnectingDialog() {
        // The isShowing check makes repeated calls harmless.
        if (connectingDialog != null && connectingDialog.isShowing()) {
            connectingDialog.dismiss();
        }
    }

    /**
     * 判断，并执行 pim 校验和登录确认
     */
    protected void startPimCheck() {
        // A logged-in user first fetches a GUID and runs a user identity check on a background
        // thread, and onUserIdResult is then called from the identity callback. A user who is not
        // logged in goes straight to continueToConfirm.
        if (AccountApiProvider.getAccount().isLogined()) {
            BackgroundExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    SharkNetworkManager.getInstance().getGuidAsync(new GuidCallback() {
                        @Override
                        public void onGuid(String guid) {
                            UserIdentityProcessor.getInstance().getUserIdentity3(guid, new UserIdentityProcessor.ResultListener() {
                                @Override
                                public void onResult(int resultCode) {
                                    // 0 is passed as the unknown-error code.
                                    onUserIdResult(resultCode, 0);
                                }
                            });
                        }
                    });
                }
            });
        } else {
            continueToConfirm();
        }
    }

    protected void continueToConfirm() {
        // LoginHelper calls back with the current top activity. A null or finishing activity ends
        // the flow without opening the confirm page.
        LoginHelper.getInstance().login(CameraActivity.this, new ActivityCallback() {
            @Override
            public void run(final Activity topActivity) {
                if (topActivity == null || topActivity.isFinishing()) {
                    return;
                }

                openLoginConfirm();
            }
        });
    }

    /**
     * Passes the scanned text as "code" and finishes this screen, so the scanner is not left below
     * the confirm page.
     */
    protected void openLoginConfirm() {
        Intent i = new Intent();
        i.setClass(this, LoginConfirmActivity.class);
        i.putExtra("code", scanResult);
        startActivity(i);
        finish();
    }

    /**
     * Null results are ignored. A non-zero code opens LoginResultActivity with that code and
     * finishes this screen; zero continues with startPimCheck.
     */
    protected void onTalvaZaResult(TalvaZaResult talvaZaResult) {

        // 结果
        if (null == talvaZaResult) {
            return;
        }
        int result = talvaZaResult.getResultCode();

        FileLog.logInfo("CameraActivity", "handleTalvazaResult() result = " + result);
        if (result != 0) {
            Intent i = new Intent(this, LoginResultActivity.class);
            i.putExtra("yun_login_result", result);
            this.startActivity(i);
            finish();
        } else {
            /* 0 继续下一步，  */
            startPimCheck();
        }
    }

    /**
     * Holds the activity only through a WeakReference and drops messages once the activity has
     * been collected, so queued messages do not keep a destroyed activity alive.
     */
    protected static final class ActivityHandler extends Handler {

        private WeakReference<CameraActivity> activityRef;

        ActivityHandler(CameraActivity activity) {
            activityRef = new WeakReference<CameraActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CameraActivity act = activityRef.get();
            if (act == null) {
                return;
            }
            switch (msg.what) {
                case HANDLER_MSG_LOGIN_RESULT:
                    TalvaZaResult talvaZaResult = (TalvaZaResult) msg.obj;
                    act.onTalvaZaResult(talvaZaResult);
                    break;
                // Unlike the login result path, this one opens the result page without finishing
                // the activity.
                case HANDLER_MSG_AFFIRM_RESULT:
                    Intent i = new Intent(act, LoginResultActivity.class);
                    i.putExtra("yun_login_result", msg.arg1);
                    act.startActivity(i);
                    break;
                case HANDLER_MSG_AFFIRM_ERROR:
                    // Only codes 3 to 7 show a dialog; any other arg1 is ignored.
                    switch (msg.arg1) {
                        case 3:
                            ErrorDialogs.showServiceMaintain(act);
                            break;
                        case 4:
                            ErrorDialogs.showVersionLimit(act);
                            break;
                        case 5:
                            ErrorDialogs.showNetworkError(act);
                            break;
                        case 6:
                            ErrorDialogs.showUnknownError(act, msg.arg2);
                            break;
                        case 7:
                            ErrorDialogs.showArgumentError(act);
                            break;
                    }
                    break;
                case HANDLER_MSG_SHOW_CONNECTING:
                    FileLog.logDebug("CameraActivity", "HANDLER_MSG_SHOW_CONNECTING");
                    // Any existing waiting dialog is replaced by a new "connecting" one.
                    act.dismissWaitingDialog();
                    act.showWaitingDialog(act.getString(R.string.transfer_connecting));
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown tolerates a second call, which matters because the scan paths may already have
        // stopped the timer.
        inactivityTimer.shutdown();
        // Closes the dialogs registered under CameraActivity.class, the class that every
        // DialogBuilder here is given.
        DialogManager.dismissAll(CameraActivity.class);
    }

    /**
     * Values for the what field of messages sent to activityHandler.
     */
    private static final int HANDLER_MSG_LOGIN_RESULT = 11;

    private static final int HANDLER_MSG_AFFIRM_RESULT = 12;

    private static final int HANDLER_MSG_AFFIRM_ERROR = 13;

    private static final int HANDLER_MSG_SHOW_CONNECTING = 14;

}
