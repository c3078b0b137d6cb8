// The scanner's camera: opens the back camera onto the preview surface, starts and stops its
// preview, hands single preview frames and autofocus results to the decode handlers, and gives the
// framing rectangle, a centred square of 5/8 of the surface's shorter side, which preview frames are
// cut to for zxing.
package com.tencent.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    /** Wait between an autofocus result and the message that asks for the next one. */
    private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

    private final Context context;
    private Camera camera;
    private Rect surfaceRect;
    private Rect framingRect;
    private boolean previewing;
    private Handler previewHandler;
    private int previewMessage;
    private Handler autoFocusHandler;
    private int autoFocusMessage;

    /**
     * Sends the frame to the handler that asked for it: obj is the YUV data, arg1 and arg2 the
     * preview width and height (camera orientation, not rotated).
     */
    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera theCamera) {
            Handler handler;
            int message;
            synchronized (CameraManager.this) {
                handler = previewHandler;
                message = previewMessage;
                previewHandler = null;
            }
            if (handler == null || data == null) {
                return;
            }
            Camera.Size size = theCamera.getParameters().getPreviewSize();
            handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
        }
    };

    /** Tells the handler, after a short wait, that focusing ended; obj is the success flag. */
    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera theCamera) {
            Handler handler;
            int message;
            synchronized (CameraManager.this) {
                handler = autoFocusHandler;
                message = autoFocusMessage;
                autoFocusHandler = null;
            }
            if (handler != null) {
                handler.sendMessageDelayed(handler.obtainMessage(message, success), AUTO_FOCUS_INTERVAL_MS);
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    /**
     * Opens the camera if needed and shows its preview on the holder's surface, which lies at
     * surfaceRect on the screen. The preview is turned to portrait.
     */
    public synchronized void openDriver(SurfaceHolder holder, Rect surfaceRect) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("no back-facing camera");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        theCamera.setDisplayOrientation(90);
        if (surfaceRect != null && !surfaceRect.equals(this.surfaceRect)) {
            this.surfaceRect = new Rect(surfaceRect);
            framingRect = null;
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewing = false;
        previewHandler = null;
        autoFocusHandler = null;
        framingRect = null;
    }

    /** Starts drawing preview frames on the surface; does nothing before openDriver. */
    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    /** Stops the preview; frames and focus results asked for before are no longer delivered. */
    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        previewHandler = null;
        autoFocusHandler = null;
    }

    /**
     * Asks for the next preview frame, delivered once to handler as message (see previewCallback).
     * Nothing is sent while the preview is not running.
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /**
     * Starts one autofocus run whose end is sent to handler as message. A camera without
     * autofocus throws from autoFocus; then no message comes and the preview goes on unfocused.
     */
    public synchronized void requestAutoFocus(Handler handler, int message) {
        if (camera != null && previewing) {
            autoFocusHandler = handler;
            autoFocusMessage = message;
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                autoFocusHandler = null;
            }
        }
    }

    /**
     * Null until the camera has been opened onto a surface.
     */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            if (camera == null || surfaceRect == null || surfaceRect.isEmpty()) {
                return null;
            }
            int side = Math.min(surfaceRect.width(), surfaceRect.height()) * 5 / 8;
            int left = surfaceRect.left + (surfaceRect.width() - side) / 2;
            int top = surfaceRect.top + (surfaceRect.height() - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    /**
     * Cuts a (rotated, portrait) preview frame of the given size to the framing rectangle, scaled
     * from surface to frame coordinates; the whole frame when there is no framing rectangle.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Rect frame = getFramingRect();
        Rect surface;
        synchronized (this) {
            surface = surfaceRect;
        }
        if (frame == null || surface == null || surface.isEmpty()) {
            return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height);
        }
        int left = (frame.left - surface.left) * width / surface.width();
        int right = (frame.right - surface.left) * width / surface.width();
        int top = (frame.top - surface.top) * height / surface.height();
        int bottom = (frame.bottom - surface.top) * height / surface.height();
        left = Math.max(0, Math.min(left, width - 1));
        top = Math.max(0, Math.min(top, height - 1));
        right = Math.max(left + 1, Math.min(right, width));
        bottom = Math.max(top + 1, Math.min(bottom, height));
        return new PlanarYUVLuminanceSource(data, width, height, left, top, right - left, bottom - top);
    }
}
