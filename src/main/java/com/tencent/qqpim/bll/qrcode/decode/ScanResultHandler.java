/*
 * Main-thread side of the decode loop, switching between PREVIEW, SUCCESS and DONE. The
 * constructor starts a DecodeThread and the camera preview. restartPreview asks CameraManager to
 * send one preview frame to the decode thread's handler as R.id.decode and to start autofocus.
 * Each decode_failed asks for the next frame, while decode_succeeded leaves the loop in SUCCESS
 * and hands the text to CameraActivity.onCodeScanned. stopAndWait moves to DONE and shuts down the
 * decode thread.
 */
package com.tencent.qqpim.bll.qrcode.decode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.tencent.qqpim.R;
import com.tencent.qrcode.camera.CameraManager;
import com.tencent.qqpim.bll.qrcode.camera.ViewfinderResultCallback;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.ToastUtil;

import java.util.Collection;

public final class ScanResultHandler extends Handler {

    private static final String tag = "a";

    private final CameraActivity activity;
    private final DecodeThread decodeThread;
    private DecodeState state;
    private final CameraManager cameraManager;

    private enum DecodeState {
        /**
         * 正在预览扫描
         */
        PREVIEW,
        /**
         * 扫描成功
         */
        SUCCESS,
        /**
         * 已停止
         */
        DONE
    }

    public ScanResultHandler(CameraActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet, CameraManager cameraManager) {
        this.activity = activity;
        decodeThread = new DecodeThread(activity, decodeFormats, characterSet, new ViewfinderResultCallback(activity.getViewfinderView()));
        decodeThread.start();
        // Starting in SUCCESS lets the restartPreview call below switch to PREVIEW and request the
        // first frame.
        state = DecodeState.SUCCESS;
        this.cameraManager = cameraManager;
        cameraManager.startPreview();
        restartPreview();
    }

    @Override
    public void handleMessage(Message message) {
        switch (message.what) {
            case R.id.restart_preview:
                FileLog.logDebug(tag, "Got restart preview message");
                restartPreview();
                break;

            case R.id.decode_succeeded:
                FileLog.logDebug(tag, "Got decode succeeded message");
                state = DecodeState.SUCCESS;
                Bundle bundle = message.getData();
                // The decoded text travels in obj. The bitmap is read from the message bundle and
                // is null when the bundle has none.
                Bitmap barcode = bundle == null ? null : (Bitmap) bundle.getParcelable("barcode_bitmap");
                activity.onCodeScanned((String) message.obj, barcode);
                break;

            case R.id.decode_failed:
                state = DecodeState.PREVIEW;
                // Each failed frame triggers one new request, so decoding continues frame by frame
                // until a frame succeeds or stopAndWait runs. getHandler blocks until the decode
                // thread's handler exists.
                cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
                break;

            case R.id.return_scan_result:
                FileLog.logDebug(tag, "Got return scan result message");
                activity.setResult(Activity.RESULT_OK, (Intent) message.obj);
                activity.finish();
                break;

            case R.id.launch_product_query:
                FileLog.logDebug(tag, "Got product query message");
                String url = (String) message.obj;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                activity.startActivity(intent);
                break;

            case R.id.so_failed:
                FileLog.logDebug(tag, "Got decode succeeded message");
                // Native libraries failed to load. No new frame is requested, so scanning stays
                // stopped.
                ToastUtil.showToast(activity.getResources().getString(R.string.transfer_scan_error), Toast.LENGTH_LONG);
                break;

            //自动对焦
            case R.id.auto_focus:
                // Autofocus repeats only while previewing, so it stops after a success or after
                // stopAndWait.
                if (state == DecodeState.PREVIEW) {
                    cameraManager.requestAutoFocus(this, R.id.auto_focus);
                }
                break;
        }
    }

    public void stopAndWait() {
        // The preview is stopped before the quit message is sent, and join waits at most 500 ms.
        // Pending succeeded and failed messages are then removed, so no result reaches the
        // activity after the stop.
        state = DecodeState.DONE;
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }

        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    public void restartPreview() {
        // Acts only from SUCCESS, which means after a scan or at start; calls during PREVIEW or
        // after DONE do nothing. The invalid-code dialog resumes scanning through this method.
        if (state == DecodeState.SUCCESS) {
            state = DecodeState.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
            cameraManager.requestAutoFocus(this, R.id.auto_focus);
            activity.drawViewfinder();
        }
    }
}
