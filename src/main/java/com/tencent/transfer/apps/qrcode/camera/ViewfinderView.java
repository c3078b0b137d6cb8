/*
 * Draws the QR scanner overlay over the camera preview, using the framing rectangle from the
 * CameraManager, which must be set before the first draw. Outside the frame the screen is dimmed.
 * Inside, it shows either a result bitmap or an animation of corner brackets, edge lines, a moving
 * scan line and two centred hint lines. While animating, each draw schedules a redraw of just the
 * frame area 30 ms later, so the loop runs until a result bitmap stops it. Candidate result points
 * are kept in a bounded list guarded by its own lock.
 */
package com.tencent.transfer.apps.qrcode.camera;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

import com.tencent.belnonor.R;

/**
 * 这里是取景界面。
 *
 */
public final class ViewfinderView extends View {
    private CameraManager cameraManager;
    private final Paint paint;
    /**
     * When non-null, the frame shows this bitmap instead of the animation, and the area outside it
     * uses resultColor.
     */
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;
    private final int laserColor;
    /**
     * Y position of the scan line, kept between draws so it moves one step per frame.
     */
    private int scanLineTop;
    // 可能的点
    private List<ResultPoint> possibleResultPoints;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize these once for performance rather than calling them every time in onDraw().
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.dimen.viewfinderMask);
        resultColor = resources.getColor(R.dimen.resultView);
        frameColor = resources.getColor(R.dimen.viewfinderFrame);
        laserColor = resources.getColor(R.dimen.viewfinderLaser);
        scanLineTop = 0;
        possibleResultPoints = new ArrayList<ResultPoint>(5);
    }

    public final void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Rect frame = cameraManager.getFramingRect();
        if (frame == null) {
            // can't draw yet.
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // Four bands cover everything outside the frame; the +1 keeps the frame's right and bottom
        // edge rows undimmed. For example, a frame spanning 50..250 by 100..300 on a 400-wide
        // canvas gives a top band over y 0..100, side strips over x 0..50 and 251..400, and a
        // bottom band from y 301.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {

            paint.setColor(frameColor);
            // 四个角落
            final int Len = 40;
            final int border = 4;
            canvas.drawRect(frame.left - border, frame.top - border, frame.left - border + Len, frame.top + border, paint);
            canvas.drawRect(frame.left - border, frame.top - border, frame.left + border, frame.top - border + Len, paint);
            canvas.drawRect(frame.left - border, frame.bottom - border, frame.left - border + Len, frame.bottom + border,
                    paint);
            canvas.drawRect(frame.left - border, frame.bottom - border, frame.left + border, frame.bottom + border - Len,
                    paint);

            canvas.drawRect(frame.right + border - Len, frame.top - border, frame.right + border, frame.top + border, paint);
            canvas.drawRect(frame.right - border, frame.top - border, frame.right + border, frame.top - border + Len, paint);
            canvas.drawRect(frame.right + border - Len, frame.bottom - border, frame.right + border, frame.bottom + border,
                    paint);
            canvas.drawRect(frame.right - border, frame.bottom + border - Len, frame.right + border, frame.bottom + border,
                    paint);

            // 中间的提示边框
            paint.setColor(laserColor);
            canvas.drawRect(frame.left - border + Len, frame.top - border, frame.right - Len + border, frame.top - border
                    + 2, paint);
            canvas.drawRect(frame.left - border, frame.top - border + Len, frame.left - border + 2, frame.bottom + border
                    - Len, paint);
            canvas.drawRect(frame.left - border + Len, frame.bottom + border - 2, frame.right - Len + border, frame.bottom
                    + border, paint);
            canvas.drawRect(frame.right + border - 2, frame.top - border + Len, frame.right + border, frame.bottom + border
                    - Len, paint);

            paint.setColor(frameColor);

            // 扫描的横线
            if (scanLineTop < frame.top || scanLineTop > frame.bottom) {
                scanLineTop = frame.top;
            }
            scanLineTop += 8;
            Rect r = new Rect();
            r.left = frame.left;
            r.right = frame.right;
            r.top = scanLineTop;
            r.bottom = scanLineTop + 5;
            Bitmap bmp = ((BitmapDrawable) (BitmapDrawable) getResources().getDrawable(R.color.scanLine)).getBitmap();
            canvas.drawBitmap(bmp, null, r, paint);

            // 扫描提示文字
            final float scale = getContext().getResources().getDisplayMetrics().density;
            final TextPaint textPaint = new TextPaint();
            textPaint.setARGB(255, 255, 255, 255);
            final float textSize = 15.0F * scale;
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
            String text_s = getResources().getString(R.string.scanHintFirst);
            String text_s1 = getResources().getString(R.string.scanHintSecond);
            // The width is estimated as textSize per character rather than measured, and centring
            // uses the screen width; 10 characters at density 3 give 450 px, so x = (1080 - 450) /
            // 2 = 315 on a 1080 px screen.
            int length = (int) (textSize * text_s.length());
            int length1 = (int) (textSize * text_s1.length());
            int i = getResources().getDisplayMetrics().widthPixels;
            // The baselines sit 40 dp and 60 dp below the frame.
            canvas.drawText(text_s, (i - length) / 2, frame.bottom + 40 * scale, textPaint);
            canvas.drawText(text_s1, (i - length1) / 2, frame.bottom + 60 * scale, textPaint);

            // Request another update at the animation interval, but only repaint the framing area,
            // not the entire viewfinder mask.
            postInvalidateDelayed(30L, frame.left - border, frame.top - border, frame.right + border, frame.bottom
                    + border);
        }
    }

    public final void clearResultBitmap() {
        Bitmap oldResultBitmap = resultBitmap;
        resultBitmap = null;
        if (oldResultBitmap != null) {
            // The reference is cleared before recycling, and invalidate lets onDraw resume the
            // scan animation, which reschedules itself only while no bitmap is set.
            oldResultBitmap.recycle();
        }
        invalidate();
    }

    /**
     * Adds a possible result point
     * 
     * @param point 需要添加的结果点
     */
    public final void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            int size = possibleResultPoints.size();
            // Once the list passes 20, the oldest size-10 entries are removed: at 21 points, 11 go
            // and the newest 10 remain.
            if (size > 20) {
                possibleResultPoints.subList(0, size - 10).clear();
            }
        }
    }

}
