/*
 * An ImageView that shows SharpP images from a file path, raw resource or content Uri, as content
 * or as background. Each setter computes a scale from screen density over baseDpi, picks the
 * worker handler for the source, and copies scale, loop count and listener into it. It then posts
 * a start message: decoding and frame timing run on that handler's thread, and frames come back on
 * the main thread. Hiding the view or switching sources stops the running animation, and release
 * shuts both worker threads down.
 */
package com.tencent.sharpP;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

public class SharpPImageView extends ImageView {
    private SharpPBaseHandler currentHandler;
    private SharpPResHandler resHandler;
    private SharpPFileHandler fileHandler;
    private AnimationListener listener;
    public SharpPImageView(Context context) {
        super(context);
        init(context);
    }
    public SharpPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    private void init(Context context) {
    }
    @Override
    public void setVisibility(int v) {
        super.setVisibility(v);
        // Any value other than VISIBLE stops playback; showing the view again does not restart it.
        if (v != VISIBLE) {
            stopAnimation();
        }
    }
    /**
     * Drawing exceptions are logged instead of thrown, for example when a bitmap recycled by the
     * worker is still set on the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            Log.e("SharpPImageView", "onDraw Exception.");
            e.printStackTrace();
        }
    }

    public void setSharpPImage(String sharppFile) {
        setSharpPImage(sharppFile, 320);
    }

    public void setSharpPImage(String sharppFile, int baseDpi) {
        setSharpPImage(sharppFile, baseDpi, -1);
    }

    /**
     * With baseDpi 320 on a 480 dpi screen the scale is 1.5, so a 200 by 100 image decodes at 300
     * by 150. A loopCount of 0 or less plays without end.
     */
    public void setSharpPImage(String sharppFile, int baseDpi, int loopCount) {
        if (TextUtils.isEmpty(sharppFile)) {
            return;
        }
        if (baseDpi <= 0) {
            baseDpi = 320;
        }
        int screenDpi = this.getResources().getDisplayMetrics().densityDpi;
        float scale = (float) screenDpi / baseDpi;

        switchHandler(SharpPBaseHandler.SourceType.FILE);
        currentHandler.setScale(scale);
        currentHandler.setLoopCount(loopCount);
        currentHandler.setListener(listener);

        // 4101: start decoding, 8193: show as image bitmap
        Message msg = currentHandler.obtainMessage(
                4101,
                8193, 0, sharppFile);
        currentHandler.sendMessage(msg);
    }

    public void setSharpPBackground(String sharppFile) {
        setSharpPBackground(sharppFile, 320);
    }

    public void setSharpPBackground(String sharppFile, int baseDpi) {
        setSharpPBackground(sharppFile, baseDpi, -1);
    }

    public void setSharpPBackground(String sharppFile, int baseDpi, int loopCount) {
        if (TextUtils.isEmpty(sharppFile)) {
            return;
        }
        if (baseDpi <= 0) {
            baseDpi = 320;
        }
        int screenDpi = this.getResources().getDisplayMetrics().densityDpi;
        float scale = (float) screenDpi / baseDpi;

        switchHandler(SharpPBaseHandler.SourceType.FILE);
        currentHandler.setScale(scale);
        currentHandler.setLoopCount(loopCount);
        currentHandler.setListener(listener);

        // 4101: start decoding, 8194: show as background
        Message msg = currentHandler.obtainMessage(
                4101,
                8194, 0, sharppFile);

        currentHandler.sendMessage(msg);
    }
    
    public void setSharpPImage(int resId) {
        setSharpPImage(resId, 320);
    }

    public void setSharpPImage(int resId, int baseDpi) {
        setSharpPImage(resId, baseDpi, -1);
    }
    
    public void setSharpPImage(int resId, int baseDpi, int loopCount) {
        if (resId == 0) {
            return;
        }

        if (baseDpi <= 0) {
            baseDpi = 320;
        }
        int screenDpi = this.getResources().getDisplayMetrics().densityDpi;
        float scale = (float) screenDpi / baseDpi;

        switchHandler(SharpPBaseHandler.SourceType.RES);
        currentHandler.setScale(scale);
        currentHandler.setLoopCount(loopCount);
        currentHandler.setListener(listener);
        
        // Passes resId in arg2 and the view's Resources in obj.
        Message msg = currentHandler.obtainMessage(
                4101,
                8193, resId, this.getResources());
        currentHandler.sendMessage(msg);
    }
    
    /**
     * A Uri goes to the RES handler, with 0 in arg2 and the Uri itself as obj; this overload has
     * no shorter forms with defaults.
     */
    public void setSharpPImage(Uri uri, int baseDpi, int loopCount) {
        if (uri == null) {
            return;
        }
        if (baseDpi <= 0) {
            baseDpi = 320;
        }
        int screenDpi = this.getResources().getDisplayMetrics().densityDpi;
        float scale = (float) screenDpi / baseDpi;

        switchHandler(SharpPBaseHandler.SourceType.RES);
        currentHandler.setScale(scale);
        currentHandler.setLoopCount(loopCount);
        currentHandler.setListener(listener);
        
        Message msg = currentHandler.obtainMessage(
                4101,
                8193, 0, uri);

        currentHandler.sendMessage(msg);
    }

    public void setSharpPBackground(int resId) {
        setSharpPBackground(resId, 320);
    }

    public void setSharpPBackground(int resId, int baseDpi) {
        setSharpPBackground(resId, baseDpi, -1);
    }
    
    public void setSharpPBackground(int resId, int baseDpi, int loopCount) {
        if (resId == 0) {
            return;
        }
        
        if (baseDpi <= 0) {
            baseDpi = 320;
        }
        int screenDpi = this.getResources().getDisplayMetrics().densityDpi;
        float scale = (float) screenDpi / baseDpi;

        switchHandler(SharpPBaseHandler.SourceType.RES);
        currentHandler.setScale(scale);
        currentHandler.setLoopCount(loopCount);
        currentHandler.setListener(listener);
        
        Message msg = currentHandler.obtainMessage(
                4101,
                8194, resId, this.getResources());

        currentHandler.sendMessage(msg);
    }
    
    /**
     * Synchronized so that concurrent calls cannot start two threads for one source. Each source
     * type keeps one background HandlerThread, started on first use and reused after. The old
     * handler's animation is stopped before the switch, but its thread keeps running.
     */
    private synchronized void switchHandler(SharpPBaseHandler.SourceType newSource) {
        if (currentHandler != null) {
            currentHandler.stopAnimation();
        }

        if (newSource == SharpPBaseHandler.SourceType.RES) {
            if (null == resHandler) {
                HandlerThread thread = new HandlerThread("UILib_SharpPImageView_res",
                        Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                resHandler = new SharpPResHandler(getContext(),thread, this);
            }
            currentHandler = resHandler;

        } else if (newSource == SharpPBaseHandler.SourceType.FILE) {
            if (null == fileHandler) {
                HandlerThread thread = new HandlerThread("UILib_SharpPImageView_file",
                        Process.THREAD_PRIORITY_BACKGROUND);
                thread.start();
                fileHandler = new SharpPFileHandler(getContext(), thread, this);
            }
            currentHandler = fileHandler;
        }
    }

    /**
     * Only the current handler is stopped; any other handler was already stopped when
     * switchHandler moved away from it.
     */
    public void stopAnimation(){
        Log.d("SharpPImageView", "stopAnimation");
        if (currentHandler != null) {
            currentHandler.stopAnimation();
        }
    }

    /**
     * Clears the view's drawables before queuing the recycle, so the view no longer refers to the
     * bitmap. quitSafely still runs messages already due, including that recycle, and drops
     * delayed frame steps; a later setter starts new threads.
     */
    public void release() {
        this.setImageBitmap(null);
        this.setBackgroundDrawable(null);
        stopAnimation();
        if (fileHandler != null) {
            fileHandler.recycleBitmap();
            fileHandler.getLooper().quitSafely();
            fileHandler = null;
        }
        if (resHandler != null) {
            resHandler.recycleBitmap();
            resHandler.getLooper().quitSafely();
            resHandler = null;
        }
        currentHandler = null;
    }

    /**
     * The listener is also kept on the view, so each later setter hands it to whichever handler it
     * uses.
     */
    public void setSharpPListener(AnimationListener listener) {
        this.listener = listener;
        if (currentHandler != null) {
            currentHandler.setListener(listener);
        }
    }

    public interface AnimationListener {
        public void onAnimationEnd();
    }
}
