/*
 * Draws a circular progress indicator: a grey-style background ring, an arc for progress out of
 * maxProgress that starts at twelve o'clock and runs clockwise, and the percentage as centered
 * text. Every onDraw rebuilds all three from the stored progress with one shared Paint, so the
 * setters only store the value and request a redraw.
 */
package com.tencent.belnonor.file.ui.fileconversion.filetask;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.belnonor.file.R;

public class CircleProgressView extends View {

    private final Context context;
    private final RectF arcBounds;
    private final Paint paint;
    private final int ringStrokeWidth = 2 * 4;
    private final int textStrokeWidth = 1 * 2;
    /**
     * Divisor for the sweep; no setter changes it, so it stays 100.
     */
    private int maxProgress = 100;
    private int progress = 0;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.arcBounds = new RectF();
        this.paint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = this.getWidth();
        int height = this.getHeight();
        // A non-square view is drawn in a square whose side is the smaller dimension, anchored at
        // the top-left corner rather than centered.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        //draw background ring
        paint.setAntiAlias(true);
        paint.setColor(context.getResources().getColor(R.color.conversion_progress_background));
        canvas.drawColor(Color.TRANSPARENT);
        paint.setStrokeWidth(ringStrokeWidth * 1.0f);
        // Style is set to STROKE each frame because the text step below leaves the shared Paint in
        // FILL.
        paint.setStyle(Paint.Style.STROKE);
        // The 4 px inset is half of the 8 px ring stroke, which is centered on the oval, so the
        // ring stays inside the square.
        arcBounds.left = 4;
        arcBounds.top = 4;
        arcBounds.right = width - 4;
        arcBounds.bottom = height - 4;
        canvas.drawArc(arcBounds, -90, 360, false, paint);

        //draw progress ring
        paint.setColor(context.getResources().getColor(R.color.conversion_progress));
        // The cast makes this float division: progress 25 of 100 gives 0.25 * 360 = 90 degrees,
        // from -90 (twelve o'clock) to three o'clock.
        float sweepAngle = (float) progress / maxProgress * 360;
        canvas.drawArc(arcBounds, -90, sweepAngle, false, paint);

        //draw progress text
        paint.setStrokeWidth(textStrokeWidth * 1.0f);
        paint.setColor(context.getResources().getColor(R.color.conversion_progress));
        String text = progress + "%";

        // Text size is a quarter of the side, e.g. 50 px in a 200 px view; y is a baseline placed
        // half that below center so the digits sit roughly centered.
        int textHeight = height / 4;
        paint.setTextSize(textHeight);
        int textWidth = (int) paint.measureText(text, 0, text.length());
        paint.setStyle(Paint.Style.FILL);
        int x = (width / 2) - (textWidth / 2);
        int y = (height / 2) + (textHeight / 2);

        canvas.drawText(text, x, y, paint);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * postInvalidate lets a worker thread request the redraw, where setProgress's invalidate must
     * be called on the UI thread.
     */
    public void setProgressNotInUiThread(int progress) {
        this.progress = progress;
        postInvalidate();
    }
}
