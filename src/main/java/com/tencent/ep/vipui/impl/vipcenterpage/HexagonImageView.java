/*
 * An ImageView kept square that paints its image inside a hexagon. Each onDraw turns the current
 * drawable into a Bitmap and wraps it in a clamped BitmapShader. The shader's matrix scales the
 * bitmap to cover the square and centers it, and then the hexagon path is filled with that shader.
 * The Matrix and Paint are static, so all instances share them, and each draw sets the shader
 * again just before drawPath. viewSize, set in onMeasure, drives the scale, the path and the
 * fallback bitmap size.
 */
package com.tencent.ep.vipui.impl.vipcenterpage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.wscl.wslib.platform.Logger;
import util.DensityUtil;

public class HexagonImageView extends ImageView {
    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    private static final Matrix MATRIX = new Matrix();
    private static final Paint PAINT = new Paint();

    /**
     * Rebuilt from the drawable on every draw.
     */
    private Bitmap bitmap;
    private BitmapShader shader;

    private String TAG = "HexagonImageView";
    private int viewSize = 0; // 控件大小尺寸
    private int bitmapWidth; // 位图宽度
    private int bitmapHeight; // 位图高度
    private Path hexPath = null; //六边形路径

    public HexagonImageView(Context context) {
        super(context);
        initView();
    }

    public HexagonImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        initView();
    }

    public HexagonImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * Lets the view take clicks and show press state even before a listener is set.
     */
    private void initView() {
        setClickable(true);
    }

    /**
     * 更新图形渲染器
     */
    private void updateShader() {
        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        PAINT.setAntiAlias(true);

        // The bitmap size is stored before updateMatrix, which reads it and writes into the shader
        // just created.
        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();
        Logger.d(TAG, "mBitmapWidth:" + bitmapWidth);
        Logger.d(TAG, "mBitmapHeight:" + bitmapHeight);
        updateMatrix();
        PAINT.setShader(shader);
    }

    /**
     * 更新矩阵
     */
    private void updateMatrix() {
        MATRIX.set(null);

        float scale;

        // The larger ratio makes the bitmap cover the whole square, with the overflow cut equally
        // from both sides. Example: a 200x100 bitmap in a 100 px view gives scale max(0.5, 1) = 1,
        // dx = -50 and dy = 0, so 50 px are cut from each side.
        if (bitmapWidth != bitmapHeight) {
            // 非正方形
            scale = Math.max(viewSize / (float) bitmapWidth, viewSize / (float) bitmapHeight);
        } else {
            scale = viewSize / (float) bitmapWidth;
        }
        Logger.d(TAG, "scale:" + scale);

        MATRIX.setScale(scale, scale);

        // 将图片进行偏移 让放大的图片居中显示
        float dx = (viewSize - bitmapWidth * scale);
        float dy = (viewSize - bitmapHeight * scale);
        MATRIX.postTranslate(dx / 2, dy / 2);
        shader.setLocalMatrix(MATRIX);
    }

    /**
     * 获取六边形路径
     */
    public Path getHexagonPath(){
        if(hexPath == null){
            hexPath = new Path();
        }
        // Vertices run clockwise from the top center. The side points are inset horizontally by
        // dip2px(3f) and sit at a quarter and three quarters of the height; the top and bottom
        // points are inset by gap. The last lineTo back to p1 closes the outline, and the same
        // Path is reset on each call.
        int gap = DensityUtil.dip2px(getContext(), 2f);
        PointF p1 = new PointF(0+this.viewSize/2f, 0+gap);
        PointF p2 = new PointF(0+this.viewSize-DensityUtil.dip2px(getContext(), 3f), 0+this.viewSize/4f+gap);
        PointF p3 = new PointF(0+this.viewSize-DensityUtil.dip2px(getContext(), 3f), 0+this.viewSize*3/4f-gap);
        PointF p4 = new PointF(0+this.viewSize/2f, 0+this.viewSize-gap);
        PointF p5 = new PointF(0+DensityUtil.dip2px(getContext(),3f), 0+this.viewSize*3/4f-gap);
        PointF p6 = new PointF(0+DensityUtil.dip2px(getContext(),3f), 0+this.viewSize/4f+gap);

        hexPath.reset();
        hexPath.moveTo(p1.x, p1.y);
        hexPath.lineTo(p2.x, p2.y);
        hexPath.lineTo(p3.x, p3.y);
        hexPath.lineTo(p4.x, p4.y);
        hexPath.lineTo(p5.x, p5.y);
        hexPath.lineTo(p6.x, p6.y);
        hexPath.lineTo(p1.x, p1.y);

        return hexPath;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        // Nothing is drawn without a drawable or when either dimension is zero; a null from
        // toBitmap also skips drawing.
        if (drawable == null || getWidth() * getHeight() == 0) {
            return;
        }
        bitmap = toBitmap(drawable);
        if (bitmap == null) {
            return;
        }
        updateShader();
        canvas.drawPath(getHexagonPath(), PAINT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square from the measured width, whatever height the parent offered.
        viewSize = getMeasuredWidth();
        setMeasuredDimension(viewSize, viewSize);
    }

    /**
     * Each image setter invalidates, so onDraw rebuilds the bitmap and shader from the new
     * drawable.
     */
    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        invalidate();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        invalidate();
    }

    /**
     * A BitmapDrawable returns its own bitmap. A ColorDrawable is painted into a 1x1 bitmap that
     * the matrix then scales to fill the square. Other drawables are drawn at their intrinsic
     * size, or at viewSize when they report none. Running out of memory returns null.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        try {
            Bitmap bitmap;
            if (drawable instanceof ColorDrawable) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                int width = drawable.getIntrinsicWidth();
                int height = drawable.getIntrinsicHeight();
                if (width <= 0 || height <= 0) {
                    width = viewSize;
                    height = viewSize;
                }
                bitmap = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
            }
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
