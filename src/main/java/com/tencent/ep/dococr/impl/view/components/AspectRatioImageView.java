/*
 * Image view whose measured height follows its width by a ratio, read from XML or set in code, and
 * whose drawing can be clipped to a rounded rectangle. The ratio and corner radius come from
 * styled attributes in the constructor. onMeasure applies the ratio and onDraw applies the radius.
 */
package com.tencent.ep.dococr.impl.view.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tencent.belnonor.R;

public class AspectRatioImageView extends ImageView {

    /**
     * Height divided by width, defaulting to 1 (square). Zero or a negative value turns the fixed
     * ratio off.
     */
    private float aspectRatio;
    private final float cornerRadius;
    private final Path clipPath;
    private final RectF bounds;

    public AspectRatioImageView(Context context) {
        this(context, null);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.AspectRatioImageView
        );
        aspectRatio = typedArray.getFloat(
                R.styleable.AspectRatioImageView_aspectRatio,
                1.0f
        );
        cornerRadius = typedArray.getDimension(
                R.styleable.AspectRatioImageView_cornerRadius,
                0f
        );
        typedArray.recycle();

        clipPath = new Path();
        bounds = new RectF();
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // A new layout pass is requested because the ratio only takes effect in onMeasure.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The width is the spec size whatever the spec mode is.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (aspectRatio > 0) {
            // Fractions are truncated, so width 401 at ratio 0.75 gives height 300.
            int height = (int) (width * aspectRatio);
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        // With a zero radius no clip is set and the image draws unclipped.
        if (cornerRadius > 0) {
            // The bounds use the current size on each draw, so a resized view clips to its new
            // shape.
            bounds.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(
                    bounds,
                    cornerRadius,
                    cornerRadius,
                    Path.Direction.CW
            );
            canvas.clipPath(clipPath);
        }
        super.onDraw(canvas);
    }
}
