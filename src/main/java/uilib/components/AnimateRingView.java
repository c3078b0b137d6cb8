/*
 * Custom view that reveals a ring image as a growing pie slice: a clip path swept clockwise from
 * twelve o'clock masks the indicator and ring drawables, drawn over optional background and shadow
 * drawables. A main-thread handler advances the angle by step per message, rebuilds the path and
 * invalidates, and each draw posts the next message while steps remain. Frames go straight to the
 * view canvas until it throws UnsupportedOperationException; from then on they are rendered into
 * an offscreen bitmap and copied over.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.lang.reflect.Method;

public class AnimateRingView extends QView {

    private float angle;
    private float step;
    private int remainingSteps;
    private Path arcPath;
    private Path innerPath;
    private RectF arcRect;
    private float centerX;
    private float centerY;

    private Drawable backgroundDrawable;
    private Drawable shadowDrawable;

    private Drawable ringDrawable;

    private Drawable indicatorDrawable;

    private Bitmap buffer;
    private android.graphics.Canvas bufferCanvas;
    private int width;
    private int height;
    private int clearColor = 0xFFeeeeee;
    private boolean softwareFallback = false;

    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            angle += step;
            remainingSteps--;
            setAngle(angle);

        }
    };

    public AnimateRingView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void resetAngle() {
        this.angle = 0f;
    }

    private void init() {
        resetAngle();
        arcPath = new Path();
        innerPath = new Path();
        try {
            // Requests a software layer through reflection; if the method is missing or the call
            // fails, the view keeps its default layer and onDraw's fallback handles any
            // unsupported clip.
            Method setLayerTypeMethod = getClass().getMethod("setLayerType", int.class, Paint.class);
            setLayerTypeMethod.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
        } catch (Exception e) {
            // Ignore exceptions
        }
    }

    private void setAngle(float angle) {
        updatePath(arcPath, angle);
        invalidate();
    }

    private void updatePath(Path path, float angle) {
        path.reset();

        // Builds a pie slice from the centre, sweeping clockwise from twelve o'clock, so angle 90
        // covers the top-right quarter. At 359.9 or more the path stays empty, no clip is applied
        // and the whole ring shows.
        if (angle < 359.9) {
            path.moveTo(centerX, centerY);
            path.arcTo(arcRect, -90, angle);
            path.close();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The first UnsupportedOperationException from the view canvas switches permanently to the
        // offscreen bitmap. Any other exception is logged and that frame is left as drawn so
        // far.
        try {
            if (!softwareFallback)
            try {
                drawLayers(canvas);

            } catch (UnsupportedOperationException e) {
                softwareFallback = true;
            }

            if (softwareFallback) {
                drawToBuffer(canvas);
            }
        } catch (Exception e) {
            Log.e("AnimateRingView", "Drawing failed", e);
        }
    }

    private void drawToBuffer(Canvas canvas) {
        if (bufferCanvas == null) {
            buffer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bufferCanvas = new android.graphics.Canvas();
            bufferCanvas.setBitmap(buffer);
        }

        // The buffer canvas persists across frames, so save/restore discards the clips left by
        // each frame's clipPath calls.
        int saveCount = bufferCanvas.save();
        bufferCanvas.drawColor(clearColor);
        drawLayers(bufferCanvas);
        bufferCanvas.restoreToCount(saveCount);
        canvas.drawBitmap(buffer, 0, 0, null);
    }

    private void drawLayers(android.graphics.Canvas canvas) {
        // Nothing, not even the background, is drawn until a ring drawable exists.
        if (ringDrawable == null) {
            return;
        }

        // draw background image
        if (backgroundDrawable != null) {
            backgroundDrawable.draw(canvas);
        }

        if (shadowDrawable != null) {
            shadowDrawable.draw(canvas);
        }

        // draw progress indicator
        if (!arcPath.isEmpty()) {
            // Clips accumulate on the same canvas, so the indicator is limited to the arc path
            // while the ring is limited to both the arc and inner paths.
            canvas.clipPath(arcPath);
        }

        if (indicatorDrawable != null) {
            indicatorDrawable.draw(canvas);
        }

        // draw progress disc
        if (!innerPath.isEmpty()) {
            canvas.clipPath(innerPath);
        }

        ringDrawable.draw(canvas);

        // The next animation message goes out only after a full layer pass.
        if (remainingSteps > 0) {
            handler.sendEmptyMessage(0);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports the width and height fields as the size without consulting the parent's measure
        // specs.
        setMeasuredDimension(width, height);
    }

}
