/*
 * Handles decode requests on the decode thread. Each frame is rotated, turned into a luminance
 * source by the activity, passed through ImgProcessScan and scanned with QbarNative. The outcome
 * goes back to the activity's handler as decode_succeeded or decode_failed. The constructor loads
 * the native libraries and initialises QbarNative; if loading fails, every decode request answers
 * so_failed instead. R.id.quit releases the native state and stops the looper.
 */
package com.tencent.qqpim.bll.qrcode.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.tencent.feedback.eup.CrashReport;
import com.tencent.imageboost.ImgProcessScan;
import com.tencent.qbar.QbarNative;
import com.tencent.qqpim.R;
import com.tencent.qrcode.camera.PlanarYUVLuminanceSource;

import java.util.Map;

/**
 * This class handles all the messages which are posted to the Handler. It uses the
 * third party library to decode frames from the camera.
 */
final class FrameDecodeHandler extends Handler {
    private static final String tag = "c";

    /**
     * Cleared on quit, so messages still queued afterwards are ignored.
     */
    private boolean running = true;
    /**
     * True only when both native libraries loaded. It guards every native call, including the
     * release on quit.
     */
    private boolean nativeReady = false;

    private final MultiFormatReader reader;
    private final CameraActivity activity;

    FrameDecodeHandler(CameraActivity activity, Map<DecodeHintType, Object> hints) {
        reader = new MultiFormatReader();
        reader.setHints(hints);
        this.activity = activity;

        nativeReady = loadNativeLibraries();
        if (!nativeReady) {
            return;
        }
        initQbar();
    }

    private boolean loadNativeLibraries() {
        try {
            // Both libraries must load. A failure is reported to CrashReport, and the handler then
            // only answers so_failed.
            System.loadLibrary("QrMod");
            System.loadLibrary("ImgProcessScan");

        } catch (UnsatisfiedLinkError error) {
            error.printStackTrace();
            CrashReport.handleCatchException(Thread.currentThread(), error, null, null);
            return false;
        }

        return true;
    }

    private void initQbar() {
        //qbar初始化
        int format = 2;
        int max_line_count = 0;
        String charset = "ANY";
        String dataType = "UTF-8";
        QbarNative.Init(
                format, max_line_count, charset, dataType);

        int[] readers = {
                2
        };
        QbarNative.SetReaders(readers, readers.length);
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        switch (message.what) {
            case R.id.decode:
                if (!nativeReady) {
                    // The activity's handler is null before the camera opens and after onStop; in
                    // that case the message is dropped.
                    Handler handler = activity.getHandler();
                    if (handler != null) {
                        Message msg = Message.obtain(handler, R.id.so_failed);
                        msg.sendToTarget();
                    }
                    break;
                }
                // obj carries the frame bytes, and arg1 and arg2 carry its width and height.
                decodeFrame((byte[]) message.obj, message.arg1, message.arg2);
                break;
            case R.id.quit:
                if (nativeReady) {
                    QbarNative.Release();
                    ImgProcessScan.a();
                }
                running = false;
                // Ends Looper.loop() in DecodeThread.run, so the thread can exit and the join in
                // stopAndWait can return.
                Looper.myLooper().quit();
                break;
        }
    }

    /**
     * Decode the data within the viewfinder rectangle. The preview frame is rotated
     * by 90 degrees before it is scanned.
     *
     * @param data   The YUV preview frame.
     * @param width  The width of the preview frame.
     * @param height The height of the preview frame.
     */
    private void decodeFrame(byte[] data, int width, int height) {
        byte[] rotatedData;
        try {
            // An allocation failure is caught as a Throwable and reported as a failed decode, so
            // another frame is requested.
            rotatedData = new byte[data.length];
        } catch (Throwable t) {
            t.printStackTrace();
            notifyFailed();
            return;
        }
        // 将预览帧顺时针旋转90度
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                rotatedData[x * height + height - y - 1] = data[x + y * width];
            }
        }
        PlanarYUVLuminanceSource source;

        try {
            // Width and height are swapped because the rotated frame is height wide and width
            // tall.
            source = activity.getPlanarYUVLuminanceSource(rotatedData, height, width);
        } catch (Exception e) {
            e.printStackTrace();
            notifyFailed();
            return;
        }

        byte[] scaledData = null;
        int supported = -1;
        int retCode = -1;
        int length = 0;
        int imgWidth = 0;
        int imgheight = 0;
        if (source != null) {
            byte[] yuvdata = source.getMatrix();
            if (yuvdata == null) {
                notifyFailed();
                return;
            }
            //图像处理的参数
            int k = 1, n = 1, m = 0;

            imgWidth = source.getWidth();
            imgheight = source.getHeight();
            // The buffer holds one and a half bytes per pixel of the source size; for example,
            // 640×480 gives 460800 bytes.
            length = imgWidth * imgheight * 3 / 2;
            scaledData = new byte[length];
            supported = ImgProcessScan.a(scaledData, yuvdata, imgWidth, imgheight, k, imgWidth, n, imgheight, m, m);
        }

        // Only a return of 1 continues. Any other value fails the frame, including the -1 left
        // when the source is null.
        if (supported != 1) {
            notifyFailed();
            return;
        }
        if (scaledData != null) {
            //自己创建图片数组
            byte[] yPlane = new byte[imgWidth * imgheight];
            // 将data中需要扫描的二维码数据拷贝到yPlane中
            System.arraycopy(scaledData, 0, yPlane, 0, yPlane.length);
            //二进制流需要扫的图，及其width,height
            retCode = QbarNative.ScanImage(yPlane, imgWidth, imgheight, 0);
        }
        // retCode stays -1 when no scaled buffer was built, so that path fails too.
        if (retCode != 1) {
            notifyFailed();
            return;
        }
        StringBuilder type = new StringBuilder();
        StringBuilder info = new StringBuilder();
        int result = QbarNative.a(type, info);

        // A result is delivered only when the call returns 1 and the info text is non-empty.
        if (result == 1 && !TextUtils.isEmpty(info.toString())) {
            notifyDecoded(info.toString());
        } else {
            notifyFailed();
        }
    }

    private void notifyDecoded(final String rawResult) {
        Handler handler;
        handler = activity.getHandler();
        if (handler != null) {
            Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
            message.sendToTarget();
        }
    }

    /**
     * Each failure sends decode_failed, which makes ScanResultHandler request the next preview
     * frame.
     */
    private void notifyFailed() {
        Handler handler = activity.getHandler();
        if (handler != null) {
            Message message = Message.obtain(handler, R.id.decode_failed);
            message.sendToTarget();
        }
    }

}
