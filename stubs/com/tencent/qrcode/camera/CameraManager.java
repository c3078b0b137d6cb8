// Stands in for com.tencent.qrcode.camera.CameraManager of the scanner's camera code (not in the
// tree, no registry serves it): opens the back camera onto the preview surface and gives the
// framing rectangle, a centred square of 5/8 of the surface's shorter side, which preview frames
// are cut to for zxing.
package com.tencent.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

public final class CameraManager {

    private final Context context;
    private Camera camera;
    private Rect surfaceRect;
    private Rect framingRect;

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
        framingRect = null;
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
