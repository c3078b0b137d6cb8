/*
 * Horizontal stacked bar of up to five colored segments, each sized as a fraction of the view
 * width, with the remainder in light gray and the whole bar clipped to rounded corners. setPercent
 * stores the fractions and posts a rebuild, and onLayout rebuilds when the size changes, so the
 * bitmaps follow both the latest fractions and the latest size. onDraw composites the bar bitmap
 * with a rounded-rectangle mask using DST_IN. Because the view draws into a hardware layer, the
 * blend combines with the bar in that layer rather than with content behind the view.
 */
package com.tencent.belnonor.apps.newsv2.ui.servicenews;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.tencent.belnonor.R;

import common.display.ScreenUtil;

public class SpaceView extends View {
    /**
     * Corner radius in pixels, converted from 4dp.
     */
    private int cornerRadius = ScreenUtil.dpToPx(4.0F);
    private Bitmap barBitmap;
    private Canvas barCanvas;
    private float firstPercent;
    private float secondPercent;
    private float thirdPercent;
    private float fourthPercent;
    private float fifthPercent;
    /**
     * Width from the last layout, used to place the segment edges.
     */
    private int width;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);

    public SpaceView(Context context) {
        super(context);
        initLayer();
    }

    public SpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayer();
    }

    public SpaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayer();
    }

    @TargetApi(11)
    private void initLayer() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    public void setPercent(float first, float second, float third, float fourth, float fifth) {
        firstPercent = first;
        secondPercent = second;
        thirdPercent = third;
        fourthPercent = fourth;
        fifthPercent = fifth;
        // The fields update at once, but the rebuild and redraw run later on the UI thread. Before
        // the view has a size, the rebuild does nothing.
        post(new Runnable() {
            @Override
            public void run() {
                buildBitmaps();
                invalidate();
            }
        });
    }

    private void buildBitmaps() {
        // Both bitmaps are created anew on every call, once the view has a size.
        if (getWidth() <= 0 || getHeight() <= 0) {
            return;
        }
        barBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        barCanvas = new Canvas(barBitmap);
        // Segment edges are cumulative and truncated to ints. With width 200 and fractions 0.25,
        // 0.25, 0, 0 and 0.1, edges fall at 50, 100, 100, 100 and 120, and gray fills 120 to 200.
        int end = (int) (width * firstPercent);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mobileTool));
        // rect.top stays 0 and onLayout sets rect.bottom, so every segment spans the full height.
        rect.right = end;
        rect.left = 0;
        barCanvas.drawRect(rect, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mobileGame));
        rect.left = end;
        end = (int) (width * (firstPercent + secondPercent));
        rect.right = end;
        barCanvas.drawRect(rect, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mobileVideo));
        rect.left = end;
        end = (int) (width * (firstPercent + secondPercent + thirdPercent));
        rect.right = end;
        barCanvas.drawRect(rect, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mobilePhoto));
        rect.left = end;
        end = (int) (width * (firstPercent + secondPercent + thirdPercent + fourthPercent));
        rect.right = end;
        barCanvas.drawRect(rect, paint);
        paint.setColor(ContextCompat.getColor(getContext(), R.color.mobileOther));
        rect.left = end;
        end = (int) (width * (firstPercent + secondPercent + thirdPercent + fourthPercent + fifthPercent));
        rect.right = end;
        barCanvas.drawRect(rect, paint);
        // The mask below reuses this opaque gray paint; for DST_IN only its opacity matters.
        paint.setColor(0xffebebeb);
        rect.left = end;
        rect.right = width;
        barCanvas.drawRect(rect, paint);
        maskBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        // The mask covers the whole view with rounded corners, and the bar shows only inside it.
        maskCanvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), cornerRadius, cornerRadius, paint);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Width and height are stored before the rebuild, because buildBitmaps reads width and
        // rect.bottom.
        if (changed) {
            width = right - left;
            rect.bottom = bottom - top;
            buildBitmaps();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The bar is drawn normally first, and the mask then trims it.
        if (barBitmap != null) {
            canvas.drawBitmap(barBitmap, 0, 0, paint);
        }
        // DST_IN keeps the existing pixels scaled by the mask's alpha, so the corners outside the
        // rounded rectangle become transparent.
        paint.setXfermode(xfermode);
        if (maskBitmap != null) {
            canvas.drawBitmap(maskBitmap, 0, 0, paint);
        }
        // Clears the xfermode so the shared paint draws normally in the next buildBitmaps call.
        paint.setXfermode(null);
    }
}
