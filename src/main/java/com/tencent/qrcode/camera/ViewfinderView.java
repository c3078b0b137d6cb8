/*
 * Draws the camera overlay for code scanning: the area outside the camera manager's framing
 * rectangle is darkened, and inside it either a held result image is shown or an animated scanner
 * with green corner brackets, thin white edges, a moving scan line and two lines of hint text. The
 * camera manager must be set through setCameraManager before the first draw, since onDraw reads
 * its framing rectangle without a check. While no result image is held, each draw schedules the
 * next one 30 ms later, which drives the scan line animation; clearing the result image returns
 * the view to that loop.
 */
package com.tencent.qrcode.camera;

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
import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

public final class ViewfinderView extends View {
    private CameraManager cameraManager;
    private final Paint paint;
    /**
     * When non-null, onDraw tints the outside with the result color and draws this image inside
     * the frame instead of the scanner, which also stops the redraw loop.
     */
    private Bitmap resultBitmap;
    private final int maskColor;
    private final int resultColor;
    private final int frameColor;
    private final int laserColor;
    /**
     * Top of the scan line in view pixels; it persists between draws so that each frame moves it
     * further down.
     */
    private int scanLineY;
    /**
     * Access is synchronized on the list itself, and it holds at most 20 entries after each add.
     */
    private List<ResultPoint> possibleResultPoints;

    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize these once for performance rather than calling them every
        // time in onDraw().
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Resources resources = getResources();
        maskColor = resources.getColor(R.color.black);
        resultColor = resources.getColor(R.color.result_view);
        frameColor = resources.getColor(R.color.common_green);
        laserColor = resources.getColor(R.color.white);
        scanLineY = 0;
        possibleResultPoints = new ArrayList<ResultPoint>(5);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Rect frame = cameraManager.getFramingRect();
        // No framing rectangle yet means nothing is drawn and no redraw is scheduled.
        if (frame == null) {
            return;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultColor : maskColor);
        // The four rectangles tile everything outside the frame: a band above, strips left and
        // right, and a band below; the +1 treats frame.right and frame.bottom as inside the frame.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
        canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
        canvas.drawRect(0, frame.bottom + 1, width, height, paint);

        if (resultBitmap != null) {
            // Draw the result bitmap over the scanning rectangle
            paint.setAlpha(160);
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {

            Rect lineRect11 = new Rect();
            Rect lineRect12 = new Rect();
            Rect lineRect21 = new Rect();
            Rect lineRect22 = new Rect();
            Rect lineRect31 = new Rect();
            Rect lineRect32 = new Rect();
            Rect lineRect41 = new Rect();
            Rect lineRect42 = new Rect();

            // 四角框
            paint.setColor(frameColor);
            // Each corner is two 12 px thick bars, 40 px long, centered on the frame edge with 6
            // px on each side; with frame.left 100 and frame.top 200 the top-left horizontal bar
            // spans x 94..134 and y 194..206.
            lineRect11.left = frame.left - 6;
            lineRect11.right = lineRect11.left + 40;
            lineRect11.top = frame.top - 6;
            lineRect11.bottom = frame.top + 6;
            canvas.drawRect(lineRect11, paint);

            lineRect12.left = frame.left - 6;
            lineRect12.right = frame.left + 6;
            lineRect12.top = frame.top - 6;
            lineRect12.bottom = lineRect12.top + 40;
            canvas.drawRect(lineRect12, paint);

            lineRect21.left = frame.left - 6;
            lineRect21.right = lineRect21.left + 40;
            lineRect21.bottom = frame.bottom + 6;
            lineRect21.top = frame.bottom - 6;
            canvas.drawRect(lineRect21, paint);

            lineRect22.left = frame.left - 6;
            lineRect22.right = frame.left + 6;
            lineRect22.bottom = frame.bottom - 6;
            lineRect22.top = frame.bottom + 6 - 40;
            canvas.drawRect(lineRect22, paint);

            lineRect31.right = frame.right + 6;
            lineRect31.left = lineRect31.right - 40;
            lineRect31.top = frame.top - 6;
            lineRect31.bottom = frame.top + 6;
            canvas.drawRect(lineRect31, paint);

            lineRect32.left = frame.right - 6;
            lineRect32.right = frame.right + 6;
            lineRect32.top = frame.top - 6;
            lineRect32.bottom = lineRect32.top + 40;
            canvas.drawRect(lineRect32, paint);

            lineRect41.right = frame.right + 6;
            lineRect41.left = lineRect41.right - 40;
            lineRect41.bottom = frame.bottom + 6;
            lineRect41.top = frame.bottom - 6;
            canvas.drawRect(lineRect41, paint);

            lineRect42.left = frame.right - 6;
            lineRect42.right = frame.right + 6;
            lineRect42.bottom = frame.bottom + 6;
            lineRect42.top = lineRect42.bottom - 40;
            canvas.drawRect(lineRect42, paint);

            // 中间隔斯
            paint.setColor(laserColor);

            // The white 2 px edges fill the gaps between the corner bars, starting 40 px from each
            // corner's outer edge, and lie along the outer side of those bars.
            Rect lineRect = new Rect();
            lineRect.left = frame.left - 6 + 40;
            lineRect.right = frame.right - 40 + 6;
            lineRect.top = frame.top - 6;
            lineRect.bottom = lineRect.top + 2;
            canvas.drawRect(lineRect, paint);

            // The corner rectangles are reused as scratch for the left and right edges once their
            // corners have been drawn.
            lineRect12.left = frame.left - 6;
            lineRect12.right = lineRect12.left + 2;
            lineRect12.top = frame.top - 6 + 40;
            lineRect12.bottom = frame.bottom + 6 - 40;
            canvas.drawRect(lineRect12, paint);

            lineRect.left = frame.left - 6 + 40;
            lineRect.right = frame.right - 40 + 6;
            lineRect.bottom = frame.bottom + 6;
            lineRect.top = lineRect.bottom - 2;
            canvas.drawRect(lineRect, paint);

            lineRect32.left = frame.right + 6 - 2;
            lineRect32.right = lineRect32.left + 2;
            lineRect32.top = frame.top - 6 + 40;
            lineRect32.bottom = frame.bottom + 6 - 40;
            canvas.drawRect(lineRect32, paint);

            paint.setColor(frameColor);

            // The line restarts at the frame top whenever it leaves the frame, including the first
            // draw when it is still 0; with frame.top 200 and frame.bottom 500 it is drawn at 208,
            // 216 and so on until it passes 500.
            if (scanLineY < frame.top || scanLineY > frame.bottom) {
                scanLineY = frame.top;
            }
            scanLineY += 8;

            Rect scanLineRect = new Rect();
            scanLineRect.left = frame.left;
            scanLineRect.right = frame.right;
            scanLineRect.top = scanLineY;
            scanLineRect.bottom = scanLineY + 5;
            canvas.drawBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.qrcode_scan_line)).getBitmap(),
                    null, scanLineRect, paint);

            // Text size and offsets are multiplied by density so they keep their physical size
            // across screens.
            final float SCALE = this.getContext().getResources().getDisplayMetrics().density;

            TextPaint textPaint = new TextPaint();
            textPaint.setARGB(0xff, 0xff, 0xff, 0xff);
            textPaint.setTextSize(15 * SCALE);
            textPaint.setAntiAlias(true);

            String wording1 = getResources().getString(R.string.codecapture_wording1);
            String wording2 = getResources().getString(R.string.codecapture_wording2);
            // Width is estimated as one text size per character rather than measured; at density 2
            // a 10 character line counts as 300 px, and on a 1080 px screen it starts at x 390.
            int wordingWidth1 = (int) (15 * SCALE * wording1.length());
            int wordingWidth2 = (int) (15 * SCALE * wording2.length());
            int screenWidth = getResources().getDisplayMetrics().widthPixels;

            // Both lines sit below the frame, 40 and 60 density-independent units under its bottom
            // edge.
            canvas.drawText(wording1, (screenWidth - wordingWidth1) / 2, frame.bottom + 40 * SCALE, textPaint);
            canvas.drawText(wording2, (screenWidth - wordingWidth2) / 2, frame.bottom + 60 * SCALE, textPaint);

            // Only invalidate the pixels that actually changed.
            postInvalidateDelayed(30L, frame.left - 6, frame.top - 6, frame.right + 6, frame.bottom + 6);

        }
    }

    public void clearResultBitmap() {
        // The field is cleared before the bitmap is recycled, so a draw never reaches a recycled
        // bitmap through it; invalidate then redraws with the mask color and restarts the scan
        // loop.
        Bitmap b = resultBitmap;
        resultBitmap = null;
        if (b != null) {
            b.recycle();
        }
        invalidate();
    }

    public void addPossibleResultPoint(ResultPoint point) {
        List<ResultPoint> points = possibleResultPoints;
        synchronized (points) {
            points.add(point);
            int size = points.size();
            // When a 21st point arrives, the oldest 11 are removed and the newest 10 are kept.
            if (size > 20) {
                // trim it

                points.subList(0, size - 10).clear();
            }
        }
    }
}
