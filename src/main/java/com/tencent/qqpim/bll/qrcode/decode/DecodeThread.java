/*
 * Runs a looper thread that owns the FrameDecodeHandler, so frame decoding happens off the main
 * thread. The constructor fixes the decode hints. run() prepares the looper, creates the handler
 * and releases the latch, and getHandler blocks its callers until that has happened.
 */
package com.tencent.qqpim.bll.qrcode.decode;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the image.
 */
public final class DecodeThread extends Thread {

    private final CameraActivity activity;
    private final Map<DecodeHintType, Object> hints;
    private Handler handler;
    private final CountDownLatch handlerReady;

    public DecodeThread(CameraActivity activity, Collection<BarcodeFormat> decodeFormats, String characterSet, ResultPointCallback resultPointCallback) {
        this.activity = activity;
        // Count of one, released once in run() after the handler exists.
        handlerReady = new CountDownLatch(1);

        hints = new EnumMap<>(DecodeHintType.class);

        // A null or empty format list falls back to DecodeFormatManager.DEFAULT_FORMATS.
        if (decodeFormats == null || decodeFormats.isEmpty()) {
            decodeFormats = EnumSet.noneOf(BarcodeFormat.class);
            decodeFormats.addAll(DecodeFormatManager.DEFAULT_FORMATS);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);

        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);

    }

    Handler getHandler() {
        try {
            // Blocks until run() has created the handler. If the wait is interrupted, the field is
            // returned as it stands and may still be null.
            handlerReady.await();
        } catch (InterruptedException ie) {
            //continue
        }
        return handler;
    }

    @Override
    public void run() {
        // prepare must come before the handler is built so that the handler binds to this thread's
        // looper. loop() then blocks until the handler quits it on R.id.quit.
        Looper.prepare();
        handler = new FrameDecodeHandler(activity, hints);
        handlerReady.countDown();
        Looper.loop();
    }

}
