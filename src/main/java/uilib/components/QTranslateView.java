/*
 * An image view that repeatedly slides one drawable across its parent's area. onMeasure sizes the
 * view to the parent and stretches the bitmap to cover the parent across the direction of travel.
 * onLayout sets a path that starts with the image just off the leading edge and ends with it flush
 * against the far edge. onDraw places the image on that path by elapsed time eased through an
 * accelerate interpolator, starts a new run once duration has passed, and has frameHandler redraw
 * again frameDelay ms later.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;

import helper.ResourceHelper;

import com.tencent.belnonor.R;

public class QTranslateView extends QImageView {

    private static final String TAG = "QTranslateView";

    /**
     * Path ends in pixels along the travel axis, set in onLayout.
     */
    private float startX, endX;

    private float startY, endY;

    private long frameDelay = 20;
    private long duration = 2000;

    /**
     * 0 moves the image along x; any other value moves it along y.
     */
    private int direction;

    /**
     * Parent size captured in onMeasure.
     */
    private int viewWidth, viewHeight;

    private Interpolator interpolator = new AccelerateInterpolator();

    private long startTime = 0;

    private Matrix matrix = new Matrix();

    private boolean animating = true;

    private final int fixedMode = 0;

    /**
     * Current bitmap, replaced by its stretched copy when onMeasure stretches it; null when the
     * drawable is not a bitmap, which turns stretching off.
     */
    private Bitmap bitmap;

    public QTranslateView(Context context, AttributeSet attrs) {
        super(context, attrs);

        Drawable d = ResourceHelper.getDrawable(context,
                R.drawable.translate_image);
        this.setImageDrawable(d);
        if (d instanceof BitmapDrawable) {
            this.bitmap = ((BitmapDrawable) d).getBitmap();
        }

    }


    @Override
    protected void onMeasure(int w, int h) {

        super.onMeasure(w, h);

        ViewParent pv = this.getParent();
        if (pv == null) {
            return;
        }
        if (pv instanceof View) {
            View parentView = (View) pv;
            // Uses the parent's current size, which is 0 before the parent has been laid out.
            this.viewWidth = parentView.getWidth();
            this.viewHeight = parentView.getHeight();

            this.setMeasuredDimension(this.viewWidth, this.viewHeight);

            if (this.bitmap == null) {
                return;
            }
            // stretch the bitmap so it covers the parent across the direction of travel
            if (this.direction == 0) {

                int height = this.bitmap.getHeight();
                // Only a shorter bitmap is stretched, and the copy matches the parent, so later
                // passes skip this. Example: a 40x50 bitmap in a 300x200 parent is scaled by
                // 200/50 = 4 to 40x200.
                if (height > 0 && height < this.viewHeight) {
                    Matrix matrix = this.matrix;
                    matrix.reset();
                    matrix.postScale(1.0F, this.viewHeight * 1.0F
                            / this.bitmap.getHeight());

                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    this.setImageBitmap(newBitmap);
                    this.bitmap = newBitmap;
                }
            } else if (this.direction == 1) {
                int width = this.bitmap.getWidth();
                if (width > 0 && width < this.viewWidth) {
                    Matrix matrix = this.matrix;
                    matrix.reset();
                    matrix.postScale(this.viewWidth * 1.0F / bitmap.getWidth(),
                            1.0F);

                    Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                            bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    this.setImageBitmap(newBitmap);

                    this.bitmap = newBitmap;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Drawable d = this.getDrawable();

        if (d == null) {
            return;
        }

        if (this.direction == 0) {
            // The image starts fully off the left edge and ends with its right edge at the
            // parent's right edge: a width of 40 in a 300-wide parent gives -40 to 260.
            this.startX = -d.getIntrinsicWidth();
            this.endX = this.startX + this.viewWidth;
        } else {
            this.startY = -d.getIntrinsicHeight();
            this.endY = this.startY + this.viewHeight;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {

        this.getBackground();
        if (animating) {

            long now = System.currentTimeMillis();
            if (this.startTime == 0) {
                this.startTime = now;
            }
            float percent = 0.0F;
            // percent is elapsed time over duration and is not clamped; with a duration of 0 it is
            // 1 unless the clock went backwards.
            if (this.duration != 0) {
                float totalTime = this.duration;
                percent = (float) (now - startTime) / totalTime;
            } else {
                if (now < this.startTime) {
                    percent = 0F;
                } else {
                    percent = 1F;
                }
            }

            // Clearing startTime once a run completes makes the next frame begin a new run, so the
            // slide repeats.
            if (percent >= 1F) {
                this.startTime = 0;
            }

            Drawable drawable = this.getDrawable();

            if (drawable != null) {
                canvas.save();
                // The default accelerate interpolator returns percent squared. At 1000 of 2000 ms,
                // 0.5 becomes 0.25, so x = -40 + 300 * 0.25 = 35.
                float dp = this.interpolator.getInterpolation(percent);
                if (this.direction == 0) {
                    float x = 0;
                    // Equal ends, such as both 0 before layout, keep the image at 0.
                    if (this.startX != this.endX) {
                        x = this.startX + (this.endX - this.startX) * dp;
                    }
                    canvas.translate(x, 0F);
                    drawable.draw(canvas);
                } else {
                    float y = 0;
                    if (this.startY != this.endY) {
                        y = this.startY + (this.endY - this.startY) * dp;
                    }
                    canvas.translate(0F, y);
                    drawable.draw(canvas);
                }

                canvas.restore();
            }

            // Each frame schedules the next about frameDelay ms later, so drawing continues while
            // animating is true.
            this.frameHandler.sendEmptyMessageDelayed(0, this.frameDelay);

        } else {
            super.onDraw(canvas);
        }

    }

    /**
     * Main-thread handler; message 0 triggers a redraw, which draws the next frame.
     */
    private Handler frameHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                invalidate();
            }
        }
    };

}
