/*
 * Holds the playback state shared by the SharpP decoding handlers. Messages run on the looper of
 * the given background HandlerThread, and displayHandler, built by the subclass, carries frames
 * back for display. Setters only store values; the subclass reads scale, loop count and state when
 * it handles its start and frame messages.
 */
package com.tencent.sharpP;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.widget.ImageView;

public abstract class SharpPBaseHandler extends Handler {
    public ImageView imageView;
    public Handler displayHandler;
    protected Context context;

    SharpPDecoder decoder;
    int loopCount;

    public float scale = 1.0f;

    PlayState state = PlayState.STOP;
    int displayWhat = 0;
    int frameIndex = 0;
    int pauseFrame = 0;

    Bitmap bitmap = null;
    int[] frameDelay = new int[1];

    private SourceType sourceType;

    protected SharpPImageView.AnimationListener animationListener;

    public SharpPBaseHandler(Context context, HandlerThread handlerThread, ImageView imageView, SourceType t) {
        super(handlerThread.getLooper());
        this.imageView = imageView;
        this.sourceType = t;
        // createHandler runs here, before context is assigned, so an implementation must not read
        // context.
        this.displayHandler = createHandler();
        this.context = context;
    }

    public void stopAnimation() {
        Log.d("SharpPBaseHandler", "stopAnimation");
        state = PlayState.STOP;
    }

    public void setScale(float newScale) {
        scale = newScale;
    }

    public void setListener(SharpPImageView.AnimationListener listener) {
        this.animationListener = listener;
    }

    public void recycleBitmap() {
        // 4105: clear bitmap
        this.sendEmptyMessage(4105);
    }

    public void setLoopCount(int count) {
        // Any count of zero or below becomes -1. The frame step only decrements positive counts,
        // so -1 never reaches the 0 that ends playback.
        loopCount = count > 0 ? count : -1;
    }

    public abstract Handler createHandler();

    public enum PlayState {
        STOP,
        RUN,
        PAUSE
    }

    public enum SourceType {
        RES,
        FILE
    }
}
