/*
 * An ImageView that scales its drawable to the view's width and shows it from the top edge,
 * cropping whatever falls below. The image is clipped to a rounded rectangle whose corner radii
 * come from XML. The scaled bitmap is cached together with the drawable and width it was made for,
 * so redraws at the same width reuse it.
 */
package com.tencent.ep.dococr.impl.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.belnonor.R;
import app.util4.ToastHelper;

/**
 * description: 按宽度缩放、从顶部开始显示的圆角图片
 */
public class TopCropImageView extends ImageView {

    private final Context context;
    private final Path clipPath;
    private final RectF bounds;
    /**
     * Eight values, one x/y pair per corner, filled once from four XML attributes.
     */
    private final float[] radii;
    private final Rect clipRect;
    private final Matrix matrix;
    /**
     * The cache key is the drawable instance plus the view width. A change in either rebuilds the
     * bitmap in onDraw.
     */
    private Bitmap cachedBitmap = null;
    private Drawable cachedDrawable = null;
    private int cachedWidth = 0;

    public TopCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        this.clipRect = new Rect();
        this.clipPath = new Path();
        this.bounds = new RectF();
        this.matrix = new Matrix();

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TopCropImageView);

        float topLeftRadius = a.getDimension(R.styleable.TopCropImageView_topLeftRadius, 0.0f);
        float topRightRadius = a.getDimension(R.styleable.TopCropImageView_topRightRadius, 0.0f);
        float bottomLeftRadius = a.getDimension(R.styleable.TopCropImageView_bottomLeftRadius, 0.0f);
        float bottomRightRadius = a.getDimension(R.styleable.TopCropImageView_bottomRightRadius, 0.0f);
        radii = new float[]{topLeftRadius, topLeftRadius, topRightRadius, topRightRadius,
                bottomLeftRadius, bottomLeftRadius, bottomRightRadius, bottomRightRadius};

        a.recycle();
    }


    public TopCropImageView(Context context) {
        this(context, null);
    }


    public TopCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        this.bounds.set(0.0f, 0.0f, getWidth(), getHeight());
        clipPath.addRoundRect(this.bounds, radii, Path.Direction.CW);
        canvas.clipPath(clipPath);
        Drawable drawable = getDrawable();

        if (drawable != null) {
            // One factor for both axes keeps the aspect ratio. For example, a 200×400 image in a
            // 100 px wide view gets scale 0.5 and becomes 100×200.
            float horizontalScale = getWidth() / (float) drawable.getIntrinsicWidth();
            matrix.setScale(horizontalScale, horizontalScale);
            int iw = drawable.getIntrinsicWidth();
            int ih = drawable.getIntrinsicHeight();
            // The drawable is cast to BitmapDrawable so its pixels can be copied through the
            // matrix with filtering.
            if (cachedBitmap == null || cachedDrawable != drawable || cachedWidth != getWidth()) {
                cachedBitmap = Bitmap.createBitmap(
                        ((BitmapDrawable) drawable).getBitmap(), 0, 0,
                        iw, ih, matrix, true);
                cachedDrawable = drawable;
                cachedWidth = getWidth();
            }

            // The same rect serves as source and destination, so the top-left width×height area is
            // copied 1:1. For example, a 100×200 bitmap in a 100×150 view shows its top 150 rows.
            clipRect.set(0, 0, getWidth(), getHeight());
            try {
                canvas.drawBitmap(cachedBitmap, clipRect, clipRect, null);
            } catch (Exception e) {
                ToastHelper.showToast(context.getString(R.string.draw_image_failed));
                e.printStackTrace();
            }
        }
    }
}
