/*
 * An ImageView that can shift its image so a chosen region sits as near the view's centre as the
 * image edges allow; the region is given as fractions (0 to 1) of the image on each axis. While
 * the static regionEnabled flag is on and the view has a size, onDraw replaces the stock drawing.
 * It sizes the shown image from the scale type, shifts the canvas toward the region, then applies
 * padding, the crop and the image matrix itself before drawing the drawable. setImageBitmap caches
 * the bitmap and its size, and setRegion stores the region and asks for a redraw. The static flags
 * apply to every instance.
 */
package com.tencent.gallerymanager.gtssdk.internal.ui.components.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RegionImageView extends ImageView {
    /**
     * Class-wide switches: with regionEnabled off, onDraw falls back to ImageView; zoomSmallRegion
     * allows a 1.5x zoom on small regions; drawRegionOutline draws the region box in green.
     */
    private static boolean regionEnabled = true;
    private static boolean zoomSmallRegion = false;
    private static boolean drawRegionOutline = false;
    private static boolean debugEnabled = false;

    public RegionImageView(Context context) {
        this(context, null);
    }

    public RegionImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RegionImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private RectF region = null;
    private Bitmap bitmap = null;
    private float bitmapWidth = 0f;
    private float bitmapHeight = 0f;
    private int viewWidth = 0;
    private int viewHeight = 0;

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        setBitmapInternal(bitmap);
    }

    private void setBitmapInternal(Bitmap bitmap) {
        System.currentTimeMillis();

        // A null bitmap is ignored and the previous one is kept.
        if (bitmap == null) {
            return;
        }

        this.bitmap = bitmap;
        bitmapWidth = this.bitmap.getWidth();
        bitmapHeight = this.bitmap.getHeight();
        super.setImageBitmap(bitmap);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        System.currentTimeMillis();

        // The view size is cached and refreshed whenever the layout size changes.
        if (viewWidth != getWidth() || viewHeight != getHeight()) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }

        // Regions are off, or the view is not yet laid out (either side below 1 pixel): stock
        // ImageView drawing is used.
        if (regionEnabled && viewHeight >= 1 && viewWidth >= 1) {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                return;
            }

            // Only CENTER and CENTER_CROP allow the region shift; any other scale type draws
            // unshifted.
            boolean mIsSquare = false;
            float imageWidth = drawable.getBounds().width();
            float imageHeight = drawable.getBounds().height();

            ScaleType scaleType = getScaleType();

            switch (scaleType) {
                case CENTER:
                    mIsSquare = true;
                    break;

                case CENTER_CROP:
                    mIsSquare = true;
                    if (imageHeight > 0 && imageWidth > 0 && viewWidth > 0 && viewHeight > 0) {
                        float imageAspectRatio = imageHeight / imageWidth;
                        float viewAspectRatio = (float) viewHeight / viewWidth;

                        // Scales the bounds to cover the view. Example: a 400x200 image in a
                        // 100x100 view has ratio 0.5, which is not above 1, so width = 400*100/200
                        // = 200 and height = 100.
                        if (imageAspectRatio > viewAspectRatio) {
                            imageHeight = imageHeight * viewWidth / imageWidth;
                            imageWidth = viewWidth;
                        } else {
                            imageWidth = imageWidth * viewHeight / imageHeight;
                            imageHeight = viewHeight;
                        }
                    }
                    break;
            }

            Matrix matrix = getImageMatrix();
            int drawableWidth = drawable.getIntrinsicWidth();
            int drawableHeight = drawable.getIntrinsicHeight();
            int saveScrollX = getScrollX();
            int saveScrollY = getScrollY();
            int saveRight = getRight();
            int saveLeft = getLeft();
            int saveBottom = getBottom();
            int saveTop = getTop();

            int paddingRight = getPaddingRight();
            int paddingBottom = getPaddingBottom();
            int paddingTop = getPaddingTop();
            int paddingLeft = getPaddingLeft();

            boolean cropToPadding = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                cropToPadding = getCropToPadding();
            }

            // A drawable with no intrinsic size draws nothing.
            if (drawableWidth == 0 || drawableHeight == 0) {
                return;
            }

            // With no matrix and no top or left padding, the drawable is drawn as is, without the
            // region shift.
            if (matrix == null && paddingTop == 0 && paddingLeft == 0) {
                drawable.draw(canvas);
            } else {
                // Saving the count lets restoreToCount undo the scale, translate, clip and concat
                // below in one step, so the outline is drawn in plain view coordinates.
                int saveCount = canvas.getSaveCount();
                canvas.save();

                // The region's width and height must both lie in (0, 1], since they are fractions
                // of the image.
                if (mIsSquare && region != null && region.width() > 0 && region.width() <= 1 && region.height() > 0 && region.height() <= 1) {

                    boolean isZoom = false;
                    // Zoom applies only when the region spans under 30% of the view on both axes;
                    // a 0.2-wide region of a 1000px image in a 1000px view gives 0.2 and
                    // qualifies.
                    if (zoomSmallRegion && (region.width() * imageWidth / viewWidth) < 0.3f && (region.height() * imageHeight / viewHeight) < 0.3f) {

                        // Scales about the view centre, and the image sizes are scaled to match so
                        // the offsets below are computed at the zoomed size.
                        canvas.scale(1.5f, 1.5f, viewWidth / 2, viewHeight / 2);
                        imageWidth = imageWidth * 1.5f;
                        imageHeight = imageHeight * 1.5f;
                        isZoom = true;
                    }

                    // The offset that brings the region's centre to the image centre: for a
                    // 200px-wide image with centerX 0.75, cx1 = -150 + 100 = -50.
                    float cx1 = -(region.centerX() * imageWidth) + (imageWidth / 2);
                    float cy1 = -(region.centerY() * imageHeight) + (imageHeight / 2);

                    // Clamps the shift so no gap opens between the image edge and the view edge.
                    // For a 200px image in a 100px view the limit is (200-100)/2 = 50, so -70
                    // becomes -50 with its sign kept; the 0.001 guard avoids dividing by zero when
                    // taking the sign.
                    if (Math.abs(cx1) > 0.001 && Math.abs(cx1) + (viewWidth / 2) > imageWidth / 2) {
                        cx1 = (cx1 / Math.abs(cx1)) * (Math.abs(imageWidth - viewWidth) / 2);
                    }

                    if (Math.abs(cy1) > 0.001 && Math.abs(cy1) + (viewHeight / 2) > imageHeight / 2) {
                        cy1 = (cy1 / Math.abs(cy1)) * (Math.abs(imageHeight - viewHeight) / 2);
                    }

                    // The translate happens inside the 1.5x scale, so a canvas shift of cx1/1.5
                    // moves the picture by cx1 on screen.
                    if (isZoom) {
                        cx1 = cx1 / 1.5f;
                        cy1 = cy1 / 1.5f;
                    }

                    canvas.translate(cx1, cy1);
                }

                // Matches ImageView's cropToPadding: clip to the padded content box, offset by the
                // scroll position.
                if (cropToPadding) {
                    canvas.clipRect(saveScrollX + paddingLeft,
                        saveScrollY + paddingTop,
                        saveScrollX + saveRight - saveLeft - paddingRight,
                        saveScrollY + saveBottom - saveTop - paddingBottom);
                }
                // Padding and the image matrix are applied after the region shift, so the shift
                // happens in view space.
                canvas.translate(paddingLeft, paddingTop);

                if (matrix != null) {
                    canvas.concat(matrix);
                }

                drawable.draw(canvas);
                canvas.restoreToCount(saveCount);
            }

            if (drawRegionOutline && region != null && region.width() > 0 && region.height() > 0) {
                Paint paint = new Paint();
                paint.setColor(Color.GREEN);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3);

                // Uses imageWidth and imageHeight, which already include the CENTER_CROP fit and
                // any 1.5x zoom, measured from the view's top-left.
                float x1 = 0 + (region.left * imageWidth);
                float y1 = 0 + (region.top * imageHeight);
                float x2 = 0 + (region.right * imageWidth);
                float y2 = 0 + (region.bottom * imageHeight);

                Rect rect = new Rect((int) x1, (int) y1, (int) x2, (int) y2);
                canvas.drawRect(rect, paint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    /**
     * Null clears the region so onDraw draws unshifted; with regions off, the cached bitmap is
     * handed to ImageView again, and a null cached bitmap is skipped.
     */
    public void setRegion(RectF region) {
        this.region = region;

        if (regionEnabled) {
            invalidate();
        } else {
            setBitmapInternal(bitmap);
            invalidate();
        }
    }
}
