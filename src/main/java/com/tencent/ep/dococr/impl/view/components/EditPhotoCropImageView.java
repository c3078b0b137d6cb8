/*
 * Shows an image in an ImageView with a four-corner crop frame on top, lets the user drag each
 * corner while editing is on, and reports the final corners to a listener. Callers pass corners in
 * drawable pixels (or in a norm size under CENTER_CROP). The corners stay unmapped until the next
 * onDraw, which converts them once into view coordinates inside the cached image rect. Drawing
 * rebuilds the handle paths that touch hit-testing later reads, so hit areas follow the handles as
 * they were last drawn. While a handle is held, a magnified view of the area around that corner is
 * rendered offscreen and drawn above it. On release the corners are mapped back to drawable pixels
 * when the scale type is FIT_CENTER.
 */
package com.tencent.ep.dococr.impl.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;
import com.tencent.belnonor.R;

import java.util.HashMap;
import java.util.Map;

public class EditPhotoCropImageView extends ImageView {
    /**
     * Identifies the corner being dragged; NONE means no drag is in progress, which also hides the
     * magnifier.
     */
    public enum CropHandle {NONE, LEFT_TOP, RIGHT_TOP, LEFT_BOTTOM, RIGHT_BOTTOM}

    /**
     * Kept for converting the 20dp touch padding in getHandleRegion.
     */
    private final Context context;
    // 边框宽度
    private final int borderWidth;
    // 边框颜色
    private final int borderColor;
    // 手柄大小
    private final int handleSize;
    // 放大镜缩放比例
    private final float displayScale;
    // 是否可以编辑
    private boolean canEdit;
    // 是否显示裁剪框
    private boolean showCropFrame;
    // 放大镜大小
    private final int magnifierSize;
    // 放大镜边框宽度
    private final int magnifierBorderWidth;
    // 裁剪框 path
    private final Path framePath;
    // 裁剪左上角手柄 path
    private final Path topLeftPath;
    // 裁剪右上角手柄 path
    private final Path topRightPath;
    // 裁剪左下角手柄 path
    private final Path bottomLeftPath;
    // 裁剪右下角手柄 path
    private final Path bottomRightPath;
    // 放大镜裁剪框 path
    private final Path trianglePath;
    // 放大镜裁减区域 path
    private final Path clipPath;
    // 画笔
    private final Paint framePaint;
    // 放大镜画笔
    private final Paint magnifierPaint;
    // 当前拖动的手柄
    private CropHandle activeHandle;
    // 点的起始位置
    private float lastTouchX;
    private float lastTouchY;
    // 监听器
    private CropListener cropListener;
    // 放大镜矩阵
    private final Matrix magnifierMatrix;
    // 放大镜画布
    private Canvas cropCanvas;
    // 放大镜bitmap
    private Bitmap cropBitmap;
    // 点的边界
    private RectF imageRect;
    // 图片左上点，视图坐标
    private Pair<Double, Double> topLeft;
    // 图片右上点，视图坐标
    private Pair<Double, Double> topRight;
    // 图片左下点，视图坐标
    private Pair<Double, Double> bottomLeft;
    // 图片右下点，视图坐标
    private Pair<Double, Double> bottomRight;
    // 是否已经构建了图片四个角点
    private boolean cornersMapped = false;

    // 角点坐标所基于的 bitmap 尺寸
    private Integer normWidth = null;
    /**
     * Both sizes must be non-null and non-zero, and the scale type must be CENTER_CROP, for
     * normalizedToView to read incoming corners as norm-space values; in every other case they are
     * read as drawable pixels.
     */
    private Integer normHeight = null;


    public void setCropListener(CropListener cropListener) {
        this.cropListener = cropListener;
    }

    public EditPhotoCropImageView(Context context) {
        this(context, null);
    }

    public EditPhotoCropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the styleable attributes with fallbacks of a 2dp border, 20dp handles, a 1.5x
     * magnifier, editing off and the frame shown.
     */
    public EditPhotoCropImageView(
            Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray tintAttrs = context.obtainStyledAttributes(
                attrs,
                R.styleable.EditPhotoCropImageView);
        borderWidth = tintAttrs.getDimensionPixelSize(
                R.styleable.EditPhotoCropImageView_borderWidth, DisplayUtil.dpToPx(context, 2f));
        borderColor = tintAttrs.getColor(
                R.styleable.EditPhotoCropImageView_borderColor, 0xFF2260FF);
        handleSize = tintAttrs.getDimensionPixelSize(
                R.styleable.EditPhotoCropImageView_handleSize, DisplayUtil.dpToPx(context, 20f));
        displayScale = tintAttrs
                .getFloat(R.styleable.EditPhotoCropImageView_magnifierScale, 1.5f);
        canEdit = tintAttrs
                .getBoolean(R.styleable.EditPhotoCropImageView_canEdit, false);
        showCropFrame = tintAttrs.getBoolean(R.styleable.EditPhotoCropImageView_showCropFrame, true);
        // The magnifier size and its ring width are fixed here and are not read from attributes.
        magnifierSize = DisplayUtil.dpToPx(context, 60f);
        magnifierBorderWidth = DisplayUtil.dpToPx(context, 1f);

        // Every attribute read must come before recycle, because the TypedArray cannot be used
        // after it.
        tintAttrs.recycle();

        // 裁剪框路径
        framePath = new Path();
        topLeftPath = new Path();
        topRightPath = new Path();
        bottomLeftPath = new Path();
        bottomRightPath = new Path();
        // 放大镜路径
        trianglePath = new Path();
        clipPath = new Path();

        // 裁剪框画笔
        framePaint = new Paint();
        framePaint.setAntiAlias(true);

        // 放大镜画笔
        magnifierPaint = new Paint();
        magnifierPaint.setAntiAlias(true);

        // 裁剪手势
        activeHandle = CropHandle.NONE;

        // The superclass constructor has already applied any XML scaleType, so this overrides it
        // for editable views. computeBitmapCorners maps corners back to drawable pixels only under
        // FIT_CENTER.
        if (canEdit) {
            setScaleType(ScaleType.FIT_CENTER);
        }

        // 放大镜矩阵
        magnifierMatrix = new Matrix();
        // The matrix is built once. drawMagnifier uses it to scale the offscreen magnifier bitmap,
        // so a 180px magnifier at 1.5 becomes 270px on screen.
        magnifierMatrix.postScale(displayScale, displayScale);

    }

    /**
     * A null bitmap returns early and leaves the image and corners unchanged. Any norm size from
     * an earlier setImageCropRectAndBitmapNormSize call is kept, so under CENTER_CROP these
     * corners are read in that space.
     */
    public void setImageBitmapAndCropRect(
            Bitmap bm,
            double topLeftX,
            double topLeftY,
            double topRightX,
            double topRightY,
            double bottomLeftX,
            double bottomLeftY,
            double bottomRightX,
            double bottomRightY) {
        if (bm == null) {
            return;
        }

        // 将矩形的四个角点保存下来
        topLeft = new Pair<>(topLeftX, topLeftY);
        topRight = new Pair<>(topRightX, topRightY);
        bottomLeft = new Pair<>(bottomLeftX, bottomLeftY);
        bottomRight = new Pair<>(bottomRightX, bottomRightY);
        cornersMapped = false; // 标记矩形的四个角需要被重新映射

        // setImageBitmap clears imageRect, so the next draw recomputes the rect for the new bitmap
        // before it maps the corners into it.
        setImageBitmap(bm);
    }

    /**
     * Passes null norm sizes, so the corners are read as drawable pixels.
     */
    public void setImageCropRect(
            double topLeftX,
            double topLeftY,
            double topRightX,
            double topRightY,
            double bottomLeftX,
            double bottomLeftY,
            double bottomRightX,
            double bottomRightY) {
        setImageCropRectAndBitmapNormSize(topLeftX,
                topLeftY,
                topRightX,
                topRightY,
                bottomLeftX,
                bottomLeftY,
                bottomRightX,
                bottomRightY,
                null,
                null);
    }

    /**
     * Replaces the corners without touching the bitmap or the cached imageRect. postInvalidate
     * lets this run off the UI thread, and the corners are mapped into view coordinates on the
     * next onDraw.
     */
    public void setImageCropRectAndBitmapNormSize(
            double topLeftX,
            double topLeftY,
            double topRightX,
            double topRightY,
            double bottomLeftX,
            double bottomLeftY,
            double bottomRightX,
            double bottomRightY,
            Integer normWidth,
            Integer normHeight) {
        // 将矩形的四个角点保存下来
        topLeft = new Pair<>(topLeftX, topLeftY);
        topRight = new Pair<>(topRightX, topRightY);
        bottomLeft = new Pair<>(bottomLeftX, bottomLeftY);
        bottomRight = new Pair<>(bottomRightX, bottomRightY);
        cornersMapped = false; // 标记矩形的四个角需要被重新映射

        this.normWidth = normWidth;
        this.normHeight = normHeight;

        // 重新绘制
        postInvalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // Clearing the cached rect makes onDraw recompute it for the new image.
        imageRect = null;
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        imageRect = null;
        super.setImageDrawable(drawable);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        // Padding shifts the area the image is drawn in, so the cached rect has to be rebuilt.
        imageRect = null;
        super.setPadding(left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        RectF oldRect = imageRect;
        imageRect = null;
        super.onSizeChanged(w, h, oldw, oldh);
        // Corners already mapped into the old rect move with the image into the new one, so the
        // frame stays on the same part of the picture.
        if (oldRect != null && cornersMapped && !hasNullCorner()
                && oldRect.width() > 0 && oldRect.height() > 0) {
            // imageRect must be recomputed first, because moveToImageRect reads it as the target.
            // When the guard fails, the corners are left alone, and unmapped ones are mapped
            // against the new rect on the next draw.
            imageRect = computeImageRect();
            topLeft = moveToImageRect(topLeft, oldRect);
            topRight = moveToImageRect(topRight, oldRect);
            bottomLeft = moveToImageRect(bottomLeft, oldRect);
            bottomRight = moveToImageRect(bottomRight, oldRect);
        }
    }

    /**
     * Maps a point linearly from oldRect onto imageRect and keeps its relative position. For
     * example, with old (0,100)-(1000,600) and new (0,50)-(500,300), the point (500,350) goes to
     * (250, 50 + 250 * 250 / 500) = (250,175).
     */
    private Pair<Double, Double> moveToImageRect(Pair<Double, Double> corner, RectF oldRect) {
        double x = imageRect.left + (corner.first - oldRect.left) * imageRect.width() / oldRect.width();
        double y = imageRect.top + (corner.second - oldRect.top) * imageRect.height() / oldRect.height();
        return new Pair<>(x, y);
    }

    /**
     * Only triggers a redraw; drawCropFrame reads the flag at draw time.
     */
    public void setIsShowCropFrame(boolean isShowCropFrame) {
        showCropFrame = isShowCropFrame;
        invalidate();
    }

    /**
     * Unlike the constructor, this does not change the scale type. Handles, touch and the
     * magnifier all read canEdit when they run.
     */
    public void setIsCanEdit(boolean isCanEdit) {
        canEdit = isCanEdit;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Drawable drawable = getDrawable();
        // Without a drawable there is nothing to crop, and stored corners stay unmapped until an
        // image is set.
        if (drawable == null) {
            return; // nothing to draw
        }

        // The rect is cached. Only setImageBitmap, setImageDrawable, setPadding and onSizeChanged
        // clear it.
        if (imageRect == null) {
            // Computed lazily here because the view size is known only after layout.
            imageRect = computeImageRect();
        }

        // Must follow the rect computation, because unset corners default to the rect's corners
        // and stored corners are mapped into it.
        initCropCorners();

        // Draw the frame.
        drawCropFrame(canvas);
        // Handles are drawn over the frame lines and their hit-test paths are refreshed here. The
        // magnifier comes last so that it covers both.
        drawCropHandles(canvas);

        // Draw the magnifier when adjusting the frame.
        drawMagnifier(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When editing is off, every event goes to ImageView unchanged.
        if (canEdit) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN: {
                    // Returning true on DOWN claims the gesture so that MOVE and UP follow;
                    // lastTouch is set only when a handle was hit.
                    boolean selected = selectHandle((int) x, (int) y);
                    if (selected) {
                        lastTouchX = x;
                        lastTouchY = y;
                    }
                    return selected;
                }
                case MotionEvent.ACTION_MOVE:
                    // Moves the corner by the delta from the previous event, not from the DOWN
                    // point.
                    return moveHandle(x, y);

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Clearing the handle before invalidating hides the magnifier on the next
                    // draw, and then the listener receives the final corners. UP and CANCEL still
                    // fall through to ImageView.
                    activeHandle = CropHandle.NONE;
                    invalidate();
                    notifyCropChanged();
                    break;
                }
            }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Runs on every draw, but cornersMapped makes it map stored corners only once per set call.
     * Missing corners default to the full image rect, which is already in view coordinates.
     */
    private void initCropCorners() {
        // init corner
        if (topLeft == null) {
            topLeft = new Pair<>((double) imageRect.left, (double) imageRect.top);
        } else if (!cornersMapped) {
            topLeft = normalizedToView(topLeft);
        }

        if (topRight == null) {
            topRight = new Pair<>((double) imageRect.right, (double) imageRect.top);
        } else if (!cornersMapped) {
            topRight = normalizedToView(topRight);
        }

        if (bottomLeft == null) {
            bottomLeft = new Pair<>((double) imageRect.left, (double) imageRect.bottom);
        } else if (!cornersMapped) {
            bottomLeft = normalizedToView(bottomLeft);
        }

        if (bottomRight == null) {
            bottomRight = new Pair<>((double) imageRect.right, (double) imageRect.bottom);
        } else if (!cornersMapped) {
            bottomRight = normalizedToView(bottomRight);
        }

        cornersMapped = true;
    }

    /**
     * Converts a corner from drawable pixels, or from norm-space values under CENTER_CROP with a
     * norm size, into view coordinates inside imageRect. For example, a 2000x1000 drawable shown
     * at (0,250)-(1000,750) maps (1000,500) to x = 1000 * 1000 / 2000 = 500 and y = 500 * 500 /
     * 1000 + 250 = 500.
     */
    private Pair<Double, Double> normalizedToView(Pair<Double, Double> corner) {
        Drawable d = getDrawable();
        if (d == null || imageRect == null) {
            // The corner is returned in its old units.
            return corner;
        }

        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();
        double viewW = imageRect.width();
        double viewH = imageRect.height();

        double scaleRatio = 1.0;
        double dw = 0.0;
        double dh = 0.0;
        if (normWidth != null && normHeight != null
                && normWidth != 0 && normHeight != 0
                && getScaleType() == ScaleType.CENTER_CROP) {
            // Example: a 1000x800 drawable with norm size 500x500 gives ratio max(2, 1.6) = 2, dw
            // (1000 - 1000) / 2 = 0 and dh (800 - 1000) / 2 = -100, in drawable pixels before
            // scaling to the view.
            scaleRatio = Math.max((float) w / normWidth, (float) h / normHeight);
            dw = (w - normWidth * scaleRatio) / 2 * viewW / w;
            // Multiplying by viewW / w and viewH / h turns the offsets into view pixels. In the
            // example above, with the drawable shown at 500x400, dh becomes -100 * 400 / 800 =
            // -50.
            dh = (h - normHeight * scaleRatio) / 2 * viewH / h;
        }

        // A norm value times scaleRatio gives drawable pixels, and times viewW / w gives view
        // pixels. Continuing the example, norm y 250 gives 250 * 400 / 800 * 2 = 250, and adding
        // dh of -50 puts the corner 200px below the rect top.
        double x = corner.first * viewW / w * scaleRatio;
        double y = corner.second * viewH / h * scaleRatio;

        x += imageRect.left + dw;
        y += imageRect.top + dh;
        return new Pair<>(x, y);
    }

    /**
     * Strokes the corners around the perimeter in the order top-left, top-right, bottom-right,
     * bottom-left, not across the diagonals.
     */
    private void drawCropFrame(Canvas canvas) {
        if (hasNullCorner()) {
            return;
        }

        if (!showCropFrame) {
            return;
        }

        // Paint state is set on every draw because drawCropHandles reuses framePaint with another
        // colour and a fill style.
        framePaint.setColor(borderColor);
        framePaint.setStrokeWidth(borderWidth);
        framePaint.setStyle(Paint.Style.STROKE);

        framePath.reset();
        framePath.moveTo(topLeft.first.floatValue(), topLeft.second.floatValue());          // 起始点
        framePath.lineTo(topRight.first.floatValue(), topRight.second.floatValue());        // 移动到右上角
        framePath.lineTo(bottomRight.first.floatValue(), bottomRight.second.floatValue());  // 移动到右下角
        framePath.lineTo(bottomLeft.first.floatValue(), bottomLeft.second.floatValue());    // 移动到左下角
        framePath.close();

        canvas.drawPath(framePath, framePaint);
    }

    private void drawCropHandles(Canvas canvas) {
        if (hasNullCorner()) {
            return;
        }

        if (!canEdit) {
            return;
        }

        framePaint.setColor(0x99FFFFFF);
        framePaint.setStyle(Paint.Style.FILL);

        // Each circle path is rebuilt around its current corner. selectHandle later takes the
        // bounds of these paths as hit areas.
        float radius = handleSize / 2f;
        topLeftPath.reset();
        topLeftPath.addCircle(topLeft.first.floatValue(),
                topLeft.second.floatValue(),
                radius,
                Path.Direction.CW);
        canvas.drawPath(topLeftPath, framePaint);

        topRightPath.reset();
        topRightPath.addCircle(topRight.first.floatValue(),
                topRight.second.floatValue(),
                radius,
                Path.Direction.CW);
        canvas.drawPath(topRightPath, framePaint);

        bottomLeftPath.reset();
        bottomLeftPath.addCircle(bottomLeft.first.floatValue(),
                bottomLeft.second.floatValue(),
                radius,
                Path.Direction.CW);
        canvas.drawPath(bottomLeftPath, framePaint);

        bottomRightPath.reset();
        bottomRightPath.addCircle(bottomRight.first.floatValue(),
                bottomRight.second.floatValue(),
                radius,
                Path.Direction.CW);
        canvas.drawPath(bottomRightPath, framePaint);

        framePaint.setColor(borderColor);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(borderWidth);

        // Shrinking the ring by half the stroke width keeps the stroke inside the filled disc. A
        // 60px handle with a 6px border gets a ring of radius 27 that spans 24 to 30. Integer
        // division drops the odd pixel, so a 5px border gives an offset of 2.
        int offset = (borderWidth / 2);
        canvas.drawCircle(
                topLeft.first.floatValue(),
                topLeft.second.floatValue(),
                radius - offset,
                framePaint);
        canvas.drawCircle(
                topRight.first.floatValue(),
                topRight.second.floatValue(),
                radius - offset,
                framePaint);
        canvas.drawCircle(
                bottomLeft.first.floatValue(),
                bottomLeft.second.floatValue(),
                radius - offset,
                framePaint);
        canvas.drawCircle(
                bottomRight.first.floatValue(),
                bottomRight.second.floatValue(),
                radius - offset,
                framePaint);
    }

    /**
     * Composes a circle on the shared offscreen canvas from the image around the dragged corner,
     * the two frame edges that meet there, and a copy of the handle. It then scales that circle by
     * displayScale and draws it centred above the corner.
     */
    private void drawMagnifier(Canvas canvas) {
        if (activeHandle == CropHandle.NONE) {
            return;
        }

        if (!canEdit) {
            return;
        }

        if (imageRect == null) {
            return;
        }

        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }

        // The magnifier reads the raw bitmap, so it requires a BitmapDrawable; any other drawable
        // type fails this cast.
        Bitmap orgBitmap = ((BitmapDrawable) drawable).getBitmap();
        if (orgBitmap == null) {
            return;
        }

        Pair<Double, Double> focusCorner = null;
        Pair<Double, Double> adjusCornerA = null;
        Pair<Double, Double> adjusCornerB = null;

        // adjusCornerA and adjusCornerB are the two corners joined to the focus corner by frame
        // edges, so the magnifier shows the two lines that meet at the dragged corner.
        switch (activeHandle) {
            case LEFT_TOP:
                focusCorner = topLeft;
                adjusCornerA = bottomLeft;
                adjusCornerB = topRight;
                break;
            case RIGHT_TOP:
                focusCorner = topRight;
                adjusCornerA = topLeft;
                adjusCornerB = bottomRight;
                break;
            case RIGHT_BOTTOM:
                focusCorner = bottomRight;
                adjusCornerA = bottomLeft;
                adjusCornerB = topRight;
                break;
            case LEFT_BOTTOM:
                focusCorner = bottomLeft;
                adjusCornerA = topLeft;
                adjusCornerB = bottomRight;
                break;
            default:
                break;
        }

        if (focusCorner == null || adjusCornerA == null || adjusCornerB == null) {
            return;
        }

        float half = magnifierSize / 2f;

        // white background
        magnifierPaint.setColor(0xFFFFFFFF);
        magnifierPaint.setStyle(Paint.Style.FILL);
        // The opaque white disc gives the destination the alpha that the SRC_IN bitmap draw below
        // keeps, so image pixels land only inside the circle.
        getCropCanvas().drawCircle(half, half, half, magnifierPaint);

        // The bitmap is drawn at its own pixel size, offset so that the pixel under the focus
        // corner falls on the centre. A 3000px-wide bitmap shown 1000px wide, with the corner
        // 200px from the rect's left, gives bitmapLeft = half - 600.
        float bitmapLeft = half
                - ((focusCorner.first.floatValue() - imageRect.left)
                * orgBitmap.getWidth()
                / imageRect.width());
        float bitmapTop = half
                - ((focusCorner.second.floatValue() - imageRect.top)
                * orgBitmap.getHeight()
                / imageRect.height());

        // bitmap content
        magnifierPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        getCropCanvas().drawBitmap(orgBitmap,
                bitmapLeft,
                bitmapTop,
                magnifierPaint);


        // The edges are shifted by the same view-pixel offset that puts the focus corner at the
        // centre. The path is left open, so only the two edges meeting at the corner are stroked.
        float offsetX = -focusCorner.first.floatValue() + half;
        float offsetY = -focusCorner.second.floatValue() + half;

        trianglePath.reset();
        trianglePath.moveTo(
                adjusCornerA.first.floatValue() + offsetX,
                adjusCornerA.second.floatValue() + offsetY);
        trianglePath.lineTo(
                focusCorner.first.floatValue() + offsetX,
                focusCorner.second.floatValue() + offsetY);
        trianglePath.lineTo(
                adjusCornerB.first.floatValue() + offsetX,
                adjusCornerB.second.floatValue() + offsetY);

        magnifierPaint.setColor(borderColor);
        magnifierPaint.setStrokeWidth(borderWidth);
        magnifierPaint.setStyle(Paint.Style.STROKE);

        // SRC_IN is still set, so the edges are drawn only where the disc is opaque.
        getCropCanvas().drawPath(trianglePath, magnifierPaint);

        magnifierPaint.setColor(0x99FFFFFF);
        magnifierPaint.setStyle(Paint.Style.FILL);
        // The xfermode is cleared so the centre handle draws normally, with a translucent fill and
        // then a border like the on-screen handle.
        magnifierPaint.setXfermode(null);
        getCropCanvas().drawCircle(half, half, handleSize / 2f, magnifierPaint);

        magnifierPaint.setColor(borderColor);
        magnifierPaint.setStyle(Paint.Style.STROKE);
        magnifierPaint.setStrokeWidth(borderWidth);
        getCropCanvas().drawCircle(half, half, handleSize / 2f, magnifierPaint);

        // The white ring is inset by half its width so the whole stroke stays inside the bitmap.
        magnifierPaint.setColor(0xFFFFFFFF);
        magnifierPaint.setStyle(Paint.Style.STROKE);
        magnifierPaint.setStrokeWidth(magnifierBorderWidth);
        getCropCanvas().drawCircle(
                half,
                half,
                half - (magnifierBorderWidth / 2f),
                magnifierPaint);

        // clip
        clipPath.reset();
        clipPath.addCircle(
                half,
                half,
                half - (magnifierBorderWidth / 2f),
                Path.Direction.CW);
        // No save/restore is used, so this clip stays on the shared canvas and confines the next
        // frame's drawing to the circle. Applying the same circle again leaves the intersection
        // unchanged.
        getCropCanvas().clipPath(clipPath);

        // Centres the scaled magnifier horizontally on the corner and places it one handle size
        // above the magnifier's bottom edge. A 180px magnifier at 1.5 is 270px, so a corner at
        // (500,800) with 60px handles gives dx = 500 - 135 = 365 and dy = 800 - 270 - 60 = 470.
        float dx = focusCorner.first.floatValue() - (half * displayScale);
        float dy = focusCorner.second.floatValue()
                - (magnifierSize * displayScale)
                - handleSize;

        Bitmap magnifierSource = getCropBitmap();
        // A new scaled bitmap is created on each draw while dragging, and filtering smooths the
        // enlargement.
        Bitmap magnifierBitmap = Bitmap.createBitmap(magnifierSource,
                0,
                0,
                magnifierSource.getWidth(),
                magnifierSource.getHeight(),
                magnifierMatrix,
                true);

        canvas.drawBitmap(magnifierBitmap,
                dx,
                dy,
                framePaint);
    }

    private boolean hasNullCorner() {
        return topLeft == null
                || topRight == null
                || bottomLeft == null
                || bottomRight == null;
    }

    // 计算图片在视图中的显示区域
    private RectF computeImageRect() {
        // Recomputes where the drawable sits in the view for each ImageView scale type, as a rect
        // in view pixels that includes padding.
        int availW = getWidth() - getPaddingLeft() - getPaddingRight();
        int availH = getHeight() - getPaddingTop() - getPaddingBottom();
        if (getDrawable() == null) {
            return new RectF(getPaddingLeft(),
                    getPaddingTop(),
                    availW - getPaddingRight(),
                    availH - getPaddingBottom());
        }

        int imageW = getDrawable().getIntrinsicWidth();
        int imageH = getDrawable().getIntrinsicHeight();

        // A view that has not been laid out, or a drawable with zero intrinsic size, yields an
        // empty rect. onDraw caches it until a size, padding or image change clears it.
        if (availW == 0 || availH == 0 || imageW == 0 || imageH == 0) {
            return new RectF(0, 0, 0, 0);
        }

        int offsetX = 0;
        int offsetY = 0;
        int drawW = imageW;
        int drawH = imageH;

        switch (getScaleType()) {
            // CENTER draws unscaled, so the offsets go negative when the image is larger than the
            // available area.
            case CENTER: {
                offsetX = (availW - drawW) / 2;
                offsetY = (availH - drawH) / 2;
                break;
            }
            case FIT_XY: {
                drawW = availW;
                drawH = availH;
                break;
            }
            case CENTER_CROP: {
                // The larger ratio fills both axes and crops the excess evenly, which again can
                // give negative offsets.
                float scale = Math.max((float) availW / imageW, (float) availH / imageH);
                drawW = Math.round(imageW * scale);
                drawH = Math.round(imageH * scale);
                offsetX = (availW - drawW) / 2;
                offsetY = (availH - drawH) / 2;
                break;
            }
            case CENTER_INSIDE: {
                // Same fit as FIT_CENTER, but the scale is capped at 1, so small images are not
                // enlarged.
                float scale = Math.min(1f, Math.min((float) availW / imageW, (float) availH / imageH));
                drawW = Math.round(imageW * scale);
                drawH = Math.round(imageH * scale);
                offsetX = (availW - drawW) / 2;
                offsetY = (availH - drawH) / 2;
                break;
            }

            case FIT_CENTER:
            case FIT_START:
            case FIT_END: {
                float scale;
                // The smaller ratio fits the whole image. For 3000x4000 in 1080x1500, 0.36 <
                // 0.375, so it draws 1080x1440 with offsetY 30 for FIT_CENTER, 60 for FIT_END and
                // 0 for FIT_START.
                if ((float) availW / imageW < (float) availH / imageH) {
                    scale = (float) availW / imageW;
                } else {
                    scale = (float) availH / imageH;
                }
                drawW = Math.round(imageW * scale);
                drawH = Math.round(imageH * scale);
                if (getScaleType() == ImageView.ScaleType.FIT_START) {
                    offsetX = 0;
                    offsetY = 0;
                } else if (getScaleType() == ImageView.ScaleType.FIT_END) {
                    offsetX = (availW - drawW);
                    offsetY = (availH - drawH);
                } else {
                    offsetX = (availW - drawW) / 2;
                    offsetY = (availH - drawH) / 2;
                }
                break;
            }
            // Only translation and scale are read from the image matrix, so any rotation or skew
            // in it is not reflected in the rect.
            case MATRIX: {
                Matrix m = getImageMatrix();
                float[] v = new float[9];
                m.getValues(v);
                float left = v[Matrix.MTRANS_X];
                float top = v[Matrix.MTRANS_Y];
                offsetX = Math.round(left);
                offsetY = Math.round(top);
                drawW = Math.round(imageW * v[Matrix.MSCALE_X]);
                drawH = Math.round(imageH * v[Matrix.MSCALE_Y]);
                break;
            }
        }

        return new RectF(
                getPaddingLeft() + offsetX,
                getPaddingTop() + offsetY,
                getPaddingLeft() + offsetX + drawW,
                getPaddingTop() + offsetY + drawH
        );
    }

    /**
     * Checks the four hit areas in turn, and when they overlap the last match wins, so
     * bottom-right takes precedence. activeHandle is not reset here; UP or CANCEL clears it.
     */
    private boolean selectHandle(int x, int y) {
        if (topLeftPath != null) {
            Region region = getHandleRegion(topLeftPath);
            if (region.contains(x, y)) {
                activeHandle = CropHandle.LEFT_TOP;
            }
        }
        if (topRightPath != null) {
            Region region = getHandleRegion(topRightPath);
            if (region.contains(x, y)) {
                activeHandle = CropHandle.RIGHT_TOP;
            }
        }
        if (bottomLeftPath != null) {
            Region region = getHandleRegion(bottomLeftPath);
            if (region.contains(x, y)) {
                activeHandle = CropHandle.LEFT_BOTTOM;
            }
        }
        if (bottomRightPath != null) {
            Region region = getHandleRegion(bottomRightPath);
            if (region.contains(x, y)) {
                activeHandle = CropHandle.RIGHT_BOTTOM;
            }
        }
        return activeHandle != CropHandle.NONE;
    }

    /**
     * Adds the pointer delta to the active corner and clamps each coordinate into imageRect, so a
     * corner stays on the displayed image. With the rect's left at 40, a top-left x of 50 dragged
     * by -30 stops at 40. Corners are not checked against each other.
     */
    private boolean moveHandle(float x, float y) {
        float dx = x - lastTouchX;
        float dy = y - lastTouchY;
        // Updated even when no handle is active, so the next delta starts from this event.
        lastTouchX = x;
        lastTouchY = y;

        switch (activeHandle) {
            case LEFT_TOP: {
                double newX = topLeft.first + dx;
                double newY = topLeft.second + dy;
                // Without a cached rect the corner moves unclamped.
                if (imageRect != null) {
                    newX = Math.min(Math.max(imageRect.left, newX), imageRect.right);
                    newY = Math.min(Math.max(imageRect.top, newY), imageRect.bottom);
                }
                topLeft = new Pair<>(newX, newY);
                break;
            }

            case RIGHT_TOP: {
                double newX = topRight.first + dx;
                double newY = topRight.second + dy;
                if (imageRect != null) {
                    newX = Math.max(Math.min(imageRect.right, newX), imageRect.left);
                    newY = Math.min(Math.max(imageRect.top, newY), imageRect.bottom);
                }
                topRight = new Pair<>(newX, newY);
                break;
            }

            case RIGHT_BOTTOM: {
                double newX = bottomRight.first + dx;
                double newY = bottomRight.second + dy;
                if (imageRect != null) {
                    newX = Math.max(Math.min(imageRect.right, newX), imageRect.left);
                    newY = Math.max(Math.min(imageRect.bottom, newY), imageRect.top);
                }
                bottomRight = new Pair<>(newX, newY);
                break;
            }

            case LEFT_BOTTOM: {
                double newX = bottomLeft.first + dx;
                double newY = bottomLeft.second + dy;
                if (imageRect != null) {
                    newX = Math.min(Math.max(imageRect.left, newX), imageRect.right);
                    newY = Math.max(Math.min(imageRect.bottom, newY), imageRect.top);
                }
                bottomLeft = new Pair<>(newX, newY);
                break;
            }

            case NONE:
            default:
                // no-op
                break;
        }

        // Returning false when no handle is held leaves the event unconsumed.
        boolean changed = activeHandle != CropHandle.NONE;
        if (changed) {
            invalidate();
        }
        return changed;
    }

    /**
     * The hit area is the bounding box of the handle's circle grown by 20dp on each side, and it
     * is a rectangle, not a circle. A 60px handle at a density of 3 covers a 180px square.
     */
    private Region getHandleRegion(Path path) {
        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        int padding = DisplayUtil.dpToPx(context, 20f);
        rectF.left -= padding;
        rectF.top -= padding;
        rectF.right += padding;
        rectF.bottom += padding;

        Path handlePath = new Path();
        handlePath.addRect(rectF, Path.Direction.CW);

        Region handleRegion = new Region();
        // The clip region equals the rect, so the resulting region is just the padded rect.
        handleRegion.setPath(handlePath,
                new Region((int) rectF.left,
                        (int) rectF.top,
                        (int) rectF.right,
                        (int) rectF.bottom
                ));

        return handleRegion;
    }

    /**
     * Reports nothing without a listener or when editing is off. Corners go out in drawable pixels
     * when computeBitmapCorners can map them, and otherwise in the view coordinates they are
     * stored in.
     */
    private void notifyCropChanged() {
        if (cropListener == null) {
            return;
        }

        if (!canEdit) {
            return;
        }

        Map<CropHandle, Pair<Double, Double>> map = computeBitmapCorners();
        if (map == null) {
            cropListener.onCropChanged(
                    topLeft,
                    topRight,
                    bottomLeft,
                    bottomRight);
        } else {
            cropListener.onCropChanged(
                    map.get(CropHandle.LEFT_TOP),
                    map.get(CropHandle.RIGHT_TOP),
                    map.get(CropHandle.LEFT_BOTTOM),
                    map.get(CropHandle.RIGHT_BOTTOM));
        }
    }

    /**
     * Reverses the drawable-pixel case of normalizedToView. Only FIT_CENTER is handled, where one
     * uniform scale relates view and drawable; other scale types return null.
     */
    private Map<CropHandle, Pair<Double, Double>> computeBitmapCorners() {
        Drawable d = getDrawable();
        if (d == null || imageRect == null) {
            return null;
        }

        if (getScaleType() != ScaleType.FIT_CENTER) {
            return null;
        }

        int w = d.getIntrinsicWidth();
        int h = d.getIntrinsicHeight();

        double scaleX = (double) w / imageRect.width();
        double scaleY = (double) h / imageRect.height();
        // Under FIT_CENTER both ratios agree up to rounding of the drawn size, and the smaller one
        // is used. A 3000x4000 drawable drawn 1080x1440 at top 30 gives a scale of about 2.78, so
        // a corner at (540,750) maps to (1500,2000).
        double scale = Math.min(scaleX, scaleY);

        double topLeftX = (topLeft.first - imageRect.left) * scale;
        double topLeftY = (topLeft.second - imageRect.top) * scale;
        Pair<Double, Double> retTopLeft = new Pair<>(topLeftX, topLeftY);

        double topRightX = (topRight.first - imageRect.left) * scale;
        double topRightY = (topRight.second - imageRect.top) * scale;
        Pair<Double, Double> retTopRight = new Pair<>(topRightX, topRightY);

        double bottomLeftX = (bottomLeft.first - imageRect.left) * scale;
        double bottomLeftY = (bottomLeft.second - imageRect.top) * scale;
        Pair<Double, Double> retBottomLeft = new Pair<>(bottomLeftX, bottomLeftY);

        double bottomRightX = (bottomRight.first - imageRect.left) * scale;
        double bottomRightY = (bottomRight.second - imageRect.top) * scale;
        Pair<Double, Double> retBottomRight = new Pair<>(bottomRightX, bottomRightY);

        Map<CropHandle, Pair<Double, Double>> map = new HashMap<>();
        map.put(CropHandle.LEFT_TOP, retTopLeft);
        map.put(CropHandle.RIGHT_TOP, retTopRight);
        map.put(CropHandle.LEFT_BOTTOM, retBottomLeft);
        map.put(CropHandle.RIGHT_BOTTOM, retBottomRight);
        return map;
    }

    /**
     * The canvas and its magnifierSize square bitmap are created once and reused for every
     * magnifier frame, so both content and clip carry over between frames.
     */
    private Canvas getCropCanvas() {
        if (cropCanvas == null) {
            cropCanvas = new Canvas(getCropBitmap());
        }
        return cropCanvas;
    }

    private Bitmap getCropBitmap() {
        if (cropBitmap == null) {
            cropBitmap = Bitmap.createBitmap(magnifierSize,
                    magnifierSize,
                    Bitmap.Config.ARGB_8888);
        }
        return cropBitmap;
    }


    /**
     * Called when a drag ends (UP or CANCEL) with the four corners, in drawable pixels under
     * FIT_CENTER and in view pixels otherwise.
     */
    public interface CropListener {
        void onCropChanged(
                Pair<Double, Double> topLeft,
                Pair<Double, Double> topRight,
                Pair<Double, Double> bottomLeft,
                Pair<Double, Double> bottomRight);
    }


}
