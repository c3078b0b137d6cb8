// Stand-in for a player class of the SharpP animation library used by the uilib image view (no
// registry serves the library; the tree names this class CornerAdView). A player runs on a worker
// thread's looper: message 4101 (arg1 = where the frames go, 8193 image / 8194 background; arg2
// and obj name the data, read by the subclass) loads the data and plays it. A picture that
// android.graphics can decode is shown once; SharpP data is decoded through SharpPDecoder, frame
// by frame for an animation (image modes 3 and 4), each frame handed to the Callback with the
// target of the 4101 message. Frames are scaled by the density ratio. One bitmap is reused for all
// frames of a player.
package com.tencent.sharpP;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

public abstract class CornerAdView extends Handler {

    private static final String TAG = "SharpPPlayer";

    /** Where a player reads its data from. */
    public enum SourceType {
        RES,
        FILE
    }

    /** Receives what a player produces; called on the player's worker thread. */
    public interface Callback {
        /** A decoded frame (or picture) for target what (8193 image, 8194 background). */
        void onFrame(Bitmap bmp, int what);

        /** An animation has started playing. */
        void onPlayStart();

        /** An animation has ended: played out, stopped or failed. */
        void onPlayEnd();
    }

    protected final Context context;
    private final Callback callback;
    private final SourceType sourceType;

    private volatile boolean running = false;
    private volatile float densityRatio = 1.0f;
    private volatile int repeatCount = 0;

    // Used on the worker thread only.
    private SharpPDecoder decoder;
    private byte[] data;
    private Bitmap bitmap;
    private int displayWhat;
    private int frameIndex;
    private int loopsLeft;
    private int generation;
    private final int[] frameDelay = new int[1];

    protected CornerAdView(Context context, HandlerThread worker, Callback callback, SourceType sourceType) {
        super(worker.getLooper());
        this.context = context;
        this.callback = callback;
        this.sourceType = sourceType;
    }

    public SourceType getSourceType() {
        return sourceType;
    }

    /** Screen density over the density the data was made for; frames are scaled by it. */
    public void setDensityRatio(float ratio) {
        densityRatio = ratio;
    }

    /** How many times an animation plays; 0 or less plays it until stopped. */
    public void setRepeatCount(int count) {
        repeatCount = count;
    }

    /** Stops the animation being played; its end is reported through the Callback. */
    public void stop() {
        running = false;
        removeMessages(4102);
        sendEmptyMessage(4103);
    }

    /** Stops playing and frees the frame bitmap. */
    public void release() {
        stop();
        sendEmptyMessage(4105);
    }

    /** Reads the data a 4101 message names; null when it cannot be read. */
    protected abstract byte[] load(Message msg);

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 4101:
                closeDecoder(false);
                generation++;
                displayWhat = msg.arg1;
                byte[] loaded = load(msg);
                if (loaded == null || loaded.length == 0) {
                    Log.e(TAG, "no data to play");
                    return;
                }
                if (!showPicture(loaded)) {
                    startSharpP(loaded);
                }
                break;
            case 4102:
                if (msg.arg1 == generation) {
                    nextFrame();
                }
                break;
            case 4103:
                closeDecoder(true);
                break;
            case 4105:
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = null;
                break;
        }
    }

    /** Shows data that android.graphics can decode, scaled; false when it cannot. */
    private boolean showPicture(byte[] loaded) {
        Bitmap decoded = BitmapFactory.decodeByteArray(loaded, 0, loaded.length);
        if (decoded == null) {
            return false;
        }
        float ratio = densityRatio;
        if (ratio > 0 && ratio != 1.0f) {
            int width = Math.max(1, Math.round(decoded.getWidth() * ratio));
            int height = Math.max(1, Math.round(decoded.getHeight() * ratio));
            Bitmap scaled = Bitmap.createScaledBitmap(decoded, width, height, true);
            if (scaled != decoded) {
                decoded.recycle();
            }
            decoded = scaled;
        }
        callback.onFrame(decoded, displayWhat);
        return true;
    }

    private void startSharpP(byte[] loaded) {
        SharpPDecoder dec;
        try {
            dec = new SharpPDecoder();
            if (dec.parseHeader(loaded, densityRatio) != 0) {
                Log.e(TAG, "data is not a SharpP image");
                return;
            }
        } catch (UnsatisfiedLinkError e) {
            Log.e(TAG, "SharpP decoder not available: " + e.getMessage());
            return;
        }
        if (bitmap == null || bitmap.isRecycled() || bitmap.getWidth() != dec.getWidth()
                || bitmap.getHeight() != dec.getHeight()) {
            bitmap = Bitmap.createBitmap(dec.getWidth(), dec.getHeight(), Bitmap.Config.ARGB_8888);
        }
        int type = dec.getSharpPType();
        if (type == 3 || type == 4) {
            if (dec.startDecode(loaded) != 0) {
                dec.closeDecode();
                return;
            }
            decoder = dec;
            data = loaded;
            frameIndex = 0;
            loopsLeft = repeatCount > 0 ? repeatCount : -1;
            running = true;
            callback.onPlayStart();
            sendMessage(obtainMessage(4102, generation, 0));
        } else if (dec.decode2Pic(loaded, bitmap) == 0) {
            callback.onFrame(bitmap, displayWhat);
        }
    }

    private void nextFrame() {
        if (decoder == null) {
            return;
        }
        if (!running) {
            closeDecoder(true);
            return;
        }
        int frameCount = decoder.getFrameCount();
        long start = System.currentTimeMillis();
        if (frameIndex >= frameCount
                || decoder.decodeOneFrame(data, frameIndex, bitmap, frameDelay) != 0) {
            closeDecoder(true);
            return;
        }
        long decodeTime = System.currentTimeMillis() - start;
        callback.onFrame(bitmap, displayWhat);

        frameIndex++;
        if (frameIndex >= frameCount) {
            frameIndex = 0;
            if (loopsLeft > 0) {
                loopsLeft--;
            }
            if (loopsLeft == 0) {
                closeDecoder(true);
                return;
            }
        }
        if (!running) {
            return;
        }
        // The frame delay is given in units of 10 ms; the decoding time is taken off it.
        long delay = frameDelay[0] * 10L - decodeTime;
        Message next = obtainMessage(4102, generation, 0);
        if (delay > 0) {
            sendMessageDelayed(next, delay);
        } else {
            sendMessage(next);
        }
    }

    /** Closes the open decoder, if any; reportEnd tells the Callback the animation ended. */
    private void closeDecoder(boolean reportEnd) {
        if (decoder == null) {
            return;
        }
        decoder.closeDecode();
        decoder = null;
        data = null;
        running = false;
        if (reportEnd) {
            callback.onPlayEnd();
        }
    }
}
