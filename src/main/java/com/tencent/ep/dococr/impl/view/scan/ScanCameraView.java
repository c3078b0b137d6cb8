/*
 * Extends a camera preview so that it captures one frame on demand, converts it to a Bitmap and
 * hands it to a delegate. startScan sets a request flag, asks for a preview frame and arms a 6400
 * ms timeout on a main-looper handler. The next preview frame clears the flag and the timeout,
 * then is processed on a dedicated HandlerThread: rotated, cropped to a size computed from the
 * preview and view dimensions, mirrored for the front camera, and decoded. Every failure path,
 * including the timeout, reports null through onFrameDecoded. setDelegate installs the camera
 * listener, and release cancels the timeout, quits the frame thread and releases the camera.
 */
package com.tencent.ep.dococr.impl.view.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Pair;

import com.tencent.ep.dococr.camera.CameraView;
import com.tencent.ep.dococr.camera.CameraView.CameraViewListener;
import com.tencent.ep.dococr.impl.scan.ToastHelper;

import com.tencent.wscl.wslib.platform.Logger;

import appcontext.AppContextHolder;

import utils.BitmapUtils;
import utils.FrameConverter;
import utils.ScanRegionCalculator;

public class ScanCameraView extends CameraView {
    /**
     * Every onFrameDecoded call in this class is posted to the frame thread, so an implementation
     * that updates views must move back to the main thread.
     */
    public interface Delegate {
        void onFrameDecoded(Bitmap bitmap);
        void onCameraOpened(CameraView cameraView);
        void onCameraClosed(CameraView cameraView);
    }

    private boolean scanRequested = false;

    private final Context appContext;
    private Delegate delegate;
    /**
     * Set to null by release; the callbacks check it so nothing is posted afterwards.
     */
    private Handler frameHandler;
    private final CameraViewListener cameraListener = new CameraViewListener() {
        @Override
        public void onPreviewFrame(final byte [] data) {
            // Frames that arrive without a pending request, a delegate or a live frame thread are
            // ignored.
            if (delegate == null || !scanRequested || frameHandler == null) {
                return;
            }
            // Clearing the flag and removing the timeout before posting means one frame is handled
            // per request, and the timeout cannot report a second result.
            scanRequested = false;
            timeoutHandler.removeMessages(1);
            frameHandler.post(new Runnable() {
                @Override
                public void run() {
                    int   previewWidth = getPreviewWidth();
                    int previewHeight = getPreviewHeight();
                    int currentOrientation = getFrameRotation();
                    try {
                        byte [] rotatedFrameData = FrameConverter.rotateFrame(data, previewWidth,
                                previewHeight, currentOrientation);
                        // For a 90 or 270 degree rotation the dimensions swap. For example, a
                        // 1280x720 frame becomes 720 wide and 1280 tall for the crop and the
                        // bitmap.
                        if (currentOrientation % 180 == 90) {
                            int tmp = previewWidth;
                            previewWidth = previewHeight;
                            previewHeight = tmp;
                        }
                        Pair<Integer, Integer>  inversePreviewSize = ScanRegionCalculator.calculatePreviewSize(
                                new Pair<>(previewWidth, previewHeight),
                                new Pair<>(getWidth(), getHeight()));
                        int cameraWidth;
                        int cameraHeight;
                        // With no computed size, the whole rotated frame is kept.
                        if (inversePreviewSize != null) {
                            cameraWidth = inversePreviewSize.first;
                            cameraHeight = inversePreviewSize.second;
                        } else {
                            cameraWidth = previewWidth;
                            cameraHeight = previewHeight;
                        }

                        // The crop always starts at the top-left corner (0,0) of the rotated
                        // frame.
                        byte [] croppedFrameData = FrameConverter.cropFrame(rotatedFrameData, previewWidth, previewHeight,
                                0, 0,
                                cameraWidth, cameraHeight);
                        // Each failure reports null instead of throwing, so the delegate always
                        // hears back once per handled frame.
                        if (croppedFrameData == null) {
                            delegate.onFrameDecoded(null);
                            return;
                        }

                        byte [] mirrorCroppedFrameData;
                        // Only front-facing frames are mirrored, using the cropped dimensions.
                        if (getFacing() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                            // 前置
                            mirrorCroppedFrameData = FrameConverter.mirrorFrame(croppedFrameData, cameraWidth,
                                    cameraHeight);
                        } else {
                            // 后置
                            mirrorCroppedFrameData = croppedFrameData;
                        }
                        Bitmap bmp = BitmapUtils.createBitmap(appContext, mirrorCroppedFrameData, cameraWidth, cameraHeight);
                        if (bmp == null) {
                            delegate.onFrameDecoded(null);
                            return;
                        }

                        Logger.d("OcrScannerView",
                                "handlePreviewFrame, preview W=" + previewWidth
                                        + "|H=" + previewHeight
                                        + ", view w=" + getWidth()
                                        + "|h=" + getHeight()
                                        + ", camera w=" + cameraWidth
                                        + "|h=" + cameraHeight
                                        + ", getOrientation()="
                                        + getCameraOrientation()
                        );

                        Logger.d("OcrScannerView",
                                "handlePreviewFrame, bitmap W=" + bmp.getWidth()
                                        + "|H=" + bmp.getHeight()
                        );

                        delegate.onFrameDecoded(bmp);

                    } catch (Throwable err) {
                        err.printStackTrace();
                        delegate.onFrameDecoded(null);
                    }
                }
            });
        }

        @Override
        public void onCameraOpened(CameraView cv) {
            super.onCameraOpened(cv);

            if (delegate != null) {
                delegate.onCameraOpened(cv);
            }
        }

        @Override
        public void onCameraClosed(CameraView cv) {
            super.onCameraClosed(cv);

            if (delegate != null) {
                delegate.onCameraClosed(cv);
            }
        }
    };

    /**
     * Message 1 is the scan timeout that startScan arms; it runs on the main looper.
     */
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    // If a frame has already cleared the flag, this timeout is stale and ignored.
                    if (!scanRequested) {
                        return;
                    }
                    scanRequested = false;
                    timeoutHandler.removeMessages(1);
                    scanRequested = false;
                    // The null result is posted through the frame thread, like the other results.
                    notifyFailure();
                    break;
                default:
                    break;
            }
        }
    };

    public ScanCameraView(Context context) {
        this(context, null);
    }
    public ScanCameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public ScanCameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        // The superclass and appContext both receive the application context, so the context
        // argument passed in is not used.
        super(AppContextHolder.getInstance().getAppContext(),
                attrs, defStyleAttr);
        this.appContext = AppContextHolder.getInstance().getAppContext();

        // Each instance starts its own frame thread here; release quits it.
        HandlerThread  frameBackThread = new HandlerThread("epocr_camera_frame");
        frameBackThread.start();
        frameHandler = new Handler(frameBackThread.getLooper());
    }

    private void notifyFailure() {
        // After release, frameHandler is null and the failure notification is dropped.
        if (delegate != null && frameHandler != null) {
            frameHandler.post(new Runnable() {
                @Override
                public void run() {
                    delegate.onFrameDecoded(null);
                }
            });
        }
    }

    public void setDelegate(Delegate delegate) {
        this.delegate = delegate;
        // The listener is installed only here, so without setDelegate no frames or open and close
        // events reach this class.
        this.setCameraListener(cameraListener);
    }

    public void notifyCameraStopped() {
        if (!super.startCamera()) {
            if (delegate != null) {
                delegate.onCameraClosed(this);
            }
        }
    }

    public void stopScan() {
        // A pending timeout message stays queued, but it is ignored because the flag is cleared.
        super.stopCamera();
        scanRequested = false;
    }

    @Override
    public void resume() {
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
    }

    public void release() {
        // Removes any pending timeout so that no failure is reported after release.
        timeoutHandler.removeCallbacksAndMessages(null);
        // quitSafely (API 18+) lets frame tasks that are already due finish, while quit on older
        // versions discards all pending messages.
        if (Build.VERSION.SDK_INT >= 18) {
            frameHandler.getLooper().quitSafely();
        } else {
            frameHandler.getLooper().quit();
        }
        super.releaseCamera();
        frameHandler = null;
    }

    public boolean startScan() {
        // Fails fast with a toast when the camera is not open, leaving the flag and timer
        // untouched.
        if (!isCameraOpened()) {
            ToastHelper.show("相机开启失败，请确保已授予相机权限");
            return false;
        }

        // A second call while a request is pending returns false, so each request has one timeout
        // and one result.
        if (scanRequested) {
            return false;
        }

        scanRequested = true;
        // The frame is requested before the timer is armed; whichever comes first, frame or
        // timeout, clears the flag.
        requestPreviewFrame();

        // 设置一个timer，如果在超时时间内没有回调，则通知调用者失败
        timeoutHandler.sendEmptyMessageDelayed(1, 6400L);
        return true;
    }
}
