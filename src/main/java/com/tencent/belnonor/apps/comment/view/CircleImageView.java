/*
 * Draws the view's image clipped to a centred circle. Each setImage call turns the drawable into a
 * Bitmap, and updateShader wraps that Bitmap in a clamped BitmapShader and sets the radius and a
 * centre-crop matrix; onDraw then fills one circle with that paint. The superclass constructor can
 * call setImage methods (for example from an XML source attribute) before this class's field
 * initializers have run. In that case the initialized flag is still false, so the work is deferred
 * through pendingUpdate and replayed at the end of each constructor. The scale type is fixed to
 * CENTER_CROP, which updateShaderMatrix applies itself.
 */
package com.tencent.belnonor.apps.comment.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * A View that display an image within a circle shape.
 */
@SuppressLint("AppCompatCustomView")
public class CircleImageView extends ImageView {

    /**
     * The only scale type accepted; the scaling itself is done by the shader matrix, not by
     * ImageView.
     */
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;
    /**
     * ARGB_8888 stores alpha, so transparent areas of drawables converted here stay transparent
     * inside the circle.
     */
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    /**
     * These final fields are assigned only after the superclass constructor returns, which is why
     * updateShader must not run before initialized is set.
     */
    private final RectF drawableRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint paint = new Paint();

    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    /**
     * Half of the smaller view side, so the circle always fits inside the view.
     */
    private float radius;

    /**
     * Stays false, its default, while the ImageView constructor runs, and is set as the last step
     * of construction.
     */
    private boolean initialized;
    private boolean pendingUpdate;

    public CircleImageView(Context context) {
        super(context);
        // Goes to super because the override below does not store the value, and ImageView must
        // still hold CENTER_CROP.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        initialized = true;
        // Replays an update that an image set during the superclass constructor asked for.
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        super.setScaleType(DEFAULT_SCALE_TYPE);
        initialized = true;
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        // The delegated constructor has already done these same steps, so pendingUpdate is already
        // false when they run again here.
        this(context, attrs, 0);
        super.setScaleType(DEFAULT_SCALE_TYPE);
        initialized = true;
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        // Always reports CENTER_CROP, whatever value ImageView holds internally.
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Any other type throws; passing CENTER_CROP does nothing, since that type is already in
        // place.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }

        // The centre comes from halving by a shift. For a 200x100 view the circle is centred at
        // (100, 50) with a radius of 50.
        canvas.drawCircle(getWidth() >> 1, getHeight() >> 1, radius, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Radius and matrix depend on the view size, so they are rebuilt whenever the size
        // changes.
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = drawableToBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        // super resolves the resource first, and getDrawable then reads the result.
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        bitmap = drawableToBitmap(getDrawable());
        updateShader();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        // A BitmapDrawable's own bitmap is used directly rather than drawing a new one.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                // A drawable without intrinsic size, such as ColorDrawable, is drawn into a single
                // 1x1 pixel and the clamped shader spreads it.
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            // Setting the bounds to the bitmap size makes the drawable fill the whole bitmap,
            // including the 1x1 case.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Updates the shader and redraws the view
     * If "initialized" is false, pend the update
     * if the bitmap is null, nothing happens
     */
    private void updateShader() {
        if (!initialized) {
            pendingUpdate = true;
            return;
        }
        if (bitmap == null)
            return;
        // CLAMP repeats the edge pixels for any area outside the scaled bitmap.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setAntiAlias(true);
        paint.setShader(shader);
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        // Uses the current view size, which is 0x0 until the view has been laid out.
        drawableRect.set(0, 0, getWidth(), getHeight());
        radius = Math.min(drawableRect.height() / 2, drawableRect.width() / 2);
        updateShaderMatrix();
        invalidate();
    }

    /**
     * Updates the shader matrix to scale the image
     */
    private void updateShaderMatrix() {
        float scale;
        float dx;
        float dy;

        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying instead of dividing. Example: a 400x200
        // bitmap in a 100x100 view gives 40000 > 20000, so it fits the height, scale = 0.5, and dx
        // = (100 - 200) * 0.5 = -50, which shifts the bitmap left so its middle shows.
        if (bitmapWidth * drawableRect.height() > drawableRect.width() * bitmapHeight) {
            scale = drawableRect.height() / bitmapHeight;
            dx = (drawableRect.width() - bitmapWidth * scale) * 0.5f;
            dy = 0;
        } else {
            scale = drawableRect.width() / bitmapWidth;
            dx = 0;
            dy = (drawableRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // The offsets get 0.5 added and are then truncated to whole pixels.
        shaderMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));

        // The local matrix maps bitmap coordinates into view coordinates for the shader.
        shader.setLocalMatrix(shaderMatrix);
    }
}
