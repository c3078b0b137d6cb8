/*
 * Shows images with rounded corners by wrapping whatever is set into a RoundedBitmapDrawable,
 * which paints the bitmap through a shader shaped as a round rectangle. Every image setter funnels
 * into setImageDrawable, which first turns non-bitmap drawables into a bitmap. The corner mask and
 * radius come from styled attributes or the setters, and each drawable copies them when it is
 * wrapped. While the view is detached from a window it drops its drawable, then restores it on
 * reattach.
 */
package com.tencent.belnonor.apps.recommend.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that draws its image with rounded corners.
 */
public class RoundedImageView extends ImageView
{

    /**
     * Bit mask of the corners kept round: 0x1 is top-left, 0x2 top-right, 0x4 bottom-left and 0x8
     * bottom-right.
     */
    private int corners = 0;

    private int radius = 0;

    /**
     * Drawable removed in onDetachedFromWindow and held until the next attach.
     */
    private Drawable detachedDrawable;

    public RoundedImageView(Context context)
    {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // Index 0 of the styled array gives the corner mask and index 1 the radius, both
        // defaulting to 0. The one-argument constructor skips this step, which leaves square
        // corners.
        TypedArray a = context.obtainStyledAttributes(attrs,
                com.tencent.belnonor.ResourceIds.Styleable.attrsAt, defStyle, 0);
        corners = a.getInt(0, 0);
        radius = a.getDimensionPixelSize(1, 0);
        a.recycle();
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        // Already-wrapped drawables pass through unchanged, so restoring detachedDrawable does not
        // wrap it twice; null clears the image.
        if (drawable != null && !(drawable instanceof RoundedBitmapDrawable))
        {
            drawable = new RoundedBitmapDrawable(toBitmap(drawable), radius,
                    corners);
        }
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageBitmap(Bitmap bm)
    {
        // Unlike setImageDrawable, this does not accept a null bitmap, because the drawable
        // constructor reads the bitmap's width.
        RoundedBitmapDrawable bitmapDrawable = new RoundedBitmapDrawable(bm,
                radius, corners);
        setImageDrawable(bitmapDrawable);
    }

    @Override
    public void setImageResource(int resId)
    {
        Drawable drawable = getResources().getDrawable(resId);
        setImageDrawable(drawable);
    }

    private Bitmap toBitmap(Drawable drawable)
    {
        if (drawable instanceof BitmapDrawable)
        {
            return ((BitmapDrawable) drawable).getBitmap();
        } else
        {
            final int w = drawable.getIntrinsicWidth();
            final int h = drawable.getIntrinsicHeight();
            // Non-opaque sources need ARGB_8888 to keep their alpha; opaque ones use RGB_565 at
            // half the memory per pixel. The drawable must report a positive intrinsic size for
            // createBitmap to succeed.
            Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                    : Bitmap.Config.RGB_565;
            Bitmap bitmap = Bitmap.createBitmap(w, h, config);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return bitmap;
        }
    }

    /**
     * Applies only to images set afterwards; the current drawable keeps the values it was built
     * with.
     */
    public void setCorners(int corners)
    {
        this.corners = corners;
    }

    public void setRadius(int radius)
    {
        this.radius = radius;
    }

    public void setCornersAndRadius(int corners, int radius)
    {
        setCorners(corners);
        setRadius(radius);
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // An image set while detached wins over the saved one, and the saved reference is dropped
        // either way.
        if (detachedDrawable != null && getDrawable() == null)
        {
            setImageDrawable(detachedDrawable);
        }
        detachedDrawable = null;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        Drawable obj = getDrawable();
        if (obj != null)
        {
            // Clearing the callback stops the drawable from invalidating this view after detach.
            obj.setCallback(null);
            detachedDrawable = obj;
            setImageDrawable(null);
        }
    }

    public static class RoundedBitmapDrawable extends Drawable
    {

        protected final float radius;
        protected BitmapShader shader;
        protected RectF bitmapRect;
        protected RectF drawableRect = new RectF();
        protected Paint paint;
        private final int cornerFlags;

        public RoundedBitmapDrawable(Bitmap bitmap, int radius, int cornerFlags)
        {
            this.radius = radius;
            this.cornerFlags = cornerFlags;
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            bitmapRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(shader);
        }

        @Override
        protected void onBoundsChange(Rect bounds)
        {
            super.onBoundsChange(bounds);
            drawableRect.set(0, 0, bounds.width(), bounds.height());
            float scale;
            // Picks the larger of the two scale factors so the bitmap covers the bounds. A 200x100
            // bitmap in 100x100 bounds gives 200*100 > 100*100, so scale = 100/100 = 1 and the
            // right half is cut off. No translation is applied, so any excess is cropped at the
            // right or bottom.
            if (bitmapRect.width() * drawableRect.height() > drawableRect
                    .width() * bitmapRect.height())
            {
                scale = drawableRect.height() / bitmapRect.height();
            } else
            {
                scale = drawableRect.width() / bitmapRect.width();
            }
            Matrix shaderMatrix = new Matrix();
            shaderMatrix.postScale(scale, scale);
            shader.setLocalMatrix(shaderMatrix);
        }

        @Override
        public void draw(Canvas canvas)
        {
            canvas.drawRoundRect(drawableRect, radius, radius, paint);
            // corners whose flag is not set are drawn square
            int cf = cornerFlags ^ 0xf;
            // With cornerFlags 0x3, cf is 0xc, so only the two bottom corners are covered by
            // radius-sized squares painted with the same shader.
            if ((cf & 0x1) != 0)
            {
                canvas.drawRect(0, 0, radius, radius, paint);
            }
            if ((cf & 0x2) != 0)
            {
                canvas.drawRect(drawableRect.right - radius, 0,
                        drawableRect.right, radius, paint);
            }
            if ((cf & 0x4) != 0)
            {
                canvas.drawRect(0, drawableRect.bottom - radius, radius,
                        drawableRect.bottom, paint);
            }
            if ((cf & 0x8) != 0)
            {
                canvas.drawRect(drawableRect.right - radius, drawableRect.bottom
                        - radius, drawableRect.right, drawableRect.bottom, paint);
            }
        }

        @Override
        public void setAlpha(int alpha)
        {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter cs)
        {
            paint.setColorFilter(cs);
        }

        @Override
        public int getOpacity()
        {
            // Reported as translucent because the rounded corners leave transparent pixels.
            return PixelFormat.TRANSLUCENT;
        }

        /**
         * Detaches the shader and drops the paint; draw reads paint, so it must not run after
         * this.
         */
        public void release()
        {
            shader = null;
            if (paint != null)
            {
                paint.setShader(null);
                paint = null;
            }
        }

    }
}
