/*
 * Shows an image clipped to a rounded rectangle whose four corner radii come from XML attributes.
 * It can also force the height from the width through an aspect ratio, and place the image with
 * one of six fit modes. applyFitMode builds a scale-and-translate matrix from the drawable's
 * intrinsic size and the measured view size, and it reruns on every image change and layout pass,
 * so the matrix follows size changes. Fit modes and ordinary scale types exclude each other:
 * setting a scale type resets fitMode to 0, and mode 0 restores the last saved scale type.
 */
package uilib.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.tencent.belnonor.R;
import safety.SafeRunnables;

public class QRadiusImageView extends ImageView {
	/**
	 * 0 means no fit mode; 1 to 3 scale the image to the view's width and 4 to 6 to its height, as
	 * handled in applyFitMode.
	 */
	private int fitMode = 0;
	/**
	 * Width divided by height; any value not above zero leaves measuring entirely to the base
	 * class.
	 */
	private float aspectRatio = -1.0f;
	
	/**
	 * -1 marks a corner radius not given in XML; the constructor replaces it with the shared
	 * radius attribute.
	 */
	private float radiusTopLeft = -1f;
	private float radiusTopRight = -1f;
	private float radiusBottomRight = -1f;
	private float radiusBottomLeft = -1f;

	private final Path clipPath = new Path();
	private float[] cornerRadii = new float[8];
	private RectF bounds = new RectF();

	/**
	 * Last scale type set from outside, restored by applyFitMode when the fit mode goes back to 0.
	 */
	private ScaleType savedScaleType;

	public QRadiusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		int defaultRadius = 0;

		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.QRadiusImageView);
			aspectRatio = ta.getFloat(R.styleable.QRadiusImageView_aspectRatio, -1f);
			defaultRadius = ta.getDimensionPixelOffset(R.styleable.QRadiusImageView_radius, 0);
			radiusTopLeft = ta.getDimension(R.styleable.QRadiusImageView_radiusTopLeft, -1f);
			radiusTopRight = ta.getDimension(R.styleable.QRadiusImageView_radiusTopRight, -1f);
			radiusBottomRight = ta.getDimension(R.styleable.QRadiusImageView_radiusBottomRight, -1f);
			radiusBottomLeft = ta.getDimension(R.styleable.QRadiusImageView_radiusBottomLeft, -1f);
			fitMode = ta.getInt(R.styleable.QRadiusImageView_fitMode, 0);
			ta.recycle();
		}

		// Each corner keeps its own attribute when given and falls back to the shared radius
		// otherwise; with radius 8 and radiusTopLeft 0, the top-left corner stays square (0 is not
		// below 0) and the other three get 8.
		if (radiusBottomLeft < 0) {
			radiusBottomLeft = defaultRadius;
		}
		if (radiusTopLeft < 0) {
			radiusTopLeft = defaultRadius;
		}
		if (radiusTopRight < 0) {
			radiusTopRight = defaultRadius;
		}
		if (radiusBottomRight < 0) {
			radiusBottomRight = defaultRadius;
		}
		
		//设置裁剪方式
		if(fitMode != 0){
			applyFitMode(fitMode);
		}
	}

    private void init() {
        // addOnLayoutChangeListener exists from API 11, so older platforms reapply the fit only
        // when the image changes.
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                        int bottom, int oldLeft, int oldTop, int oldRight,
                        int oldBottom) {
                	// The matrix depends on the measured size, which is 0 before the first layout,
                	// so each layout pass recomputes it with the current size.
                	applyFitMode(fitMode);
                }
            });
        }

        // API 15 draws in software; onDraw skips the rounded clip there
        if (android.os.Build.VERSION.SDK_INT == 15) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		applyFitMode(fitMode);
	}
	
	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
		applyFitMode(fitMode);
	}
	
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		applyFitMode(fitMode);
	}

	/**
	 * The mode is saved even when it cannot be applied yet, so later image changes and layouts use
	 * it; with no drawable it returns before touching the matrix.
	 */
	public void applyFitMode(int fitMode) {
		this.fitMode = fitMode;
		if (fitMode == 0) {
			setScaleType(savedScaleType);
			return;
		}
		
		Drawable drawable = getDrawable();
		if (drawable == null) {
			return;
		}
		int dwidth = drawable.getIntrinsicWidth();
		int dheight = drawable.getIntrinsicHeight();
		int vwidth = getMeasuredWidth();
		int vheight = getMeasuredHeight();
		
		final Matrix matrix = new Matrix();
		float scale = 1.0f;
		float translateY = 0f;
		float translateX = 0f;
		switch (fitMode) {
			//fitX: top, center, bottom
			case 1:
				// Example for modes 1 to 3: a 100 by 100 drawable in a 200 by 100 view gives scale
				// 2 and a 200-tall image; mode 1 keeps the top edge, mode 2 shifts up by (200 -
				// 100) / 2 = 50 to center it, mode 3 shifts up by 100 to keep the bottom edge.
				scale = (float)(vwidth*1.0/dwidth);
				break;
			case 2:
				scale = (float)(vwidth*1.0/dwidth);
				translateY =-(dheight*scale-vheight)/2;;
				break;
			case 3:
				scale = (float)(vwidth*1.0/dwidth);
				translateY =-(dheight*scale-vheight);
				break;
			//fitY: left, middle, right
			case 4:
				// Modes 4 to 6 mirror this horizontally: scale to the view's height, then align
				// left, center (shift by half the overflow) or right (shift by the whole
				// overflow).
				scale = (float)(vheight*1.0/dheight);
				break;
			case 5:
				scale = (float)(vheight*1.0/dheight);
				translateX =-(dwidth*scale-vwidth)/2;;
				break;
			case 6:
				scale = (float)(vheight*1.0/dheight);
				translateX =-(dwidth*scale-vwidth);
				break;
			default:
				break;
		}
		
		// Scale is set first and the translation is applied after it, so translateX and translateY
		// are in view pixels, not drawable pixels.
		matrix.setScale(scale, scale);
        matrix.postTranslate(translateX, translateY);
        
        setImageMatrix(matrix);
        // Calls the base setScaleType directly, because this class's override would reset fitMode
        // to 0 and discard the mode just applied.
        super.setScaleType(ScaleType.MATRIX);
	}
	
	@Override
	public void setScaleType(ScaleType scaleType) {
		// A null scale type is ignored, which also makes restoring a never-set savedScaleType in
		// applyFitMode do nothing.
		if(scaleType == null){
			return;
		}
		super.setScaleType(scaleType);
		savedScaleType = scaleType;
		fitMode = 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final float aspectRatio = this.aspectRatio;
		if (aspectRatio > 0) {
			// Measures a second time with an exact height taken from the incoming width; width 300
			// and aspectRatio 1.5 give height 200.
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec((int) (width / aspectRatio), MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
	    if ( android.os.Build.VERSION.SDK_INT != 15 ) {
		clipPath.reset();
		bounds.set(0, 0, getMeasuredWidth(), getMeasuredHeight());
		// Path.addRoundRect reads eight values as x and y radius pairs, clockwise from top-left,
		// so giving each pair equal values yields circular corners.
		cornerRadii[1] = cornerRadii[0] = radiusTopLeft;
		cornerRadii[3] = cornerRadii[2] = radiusTopRight;
		cornerRadii[5] = cornerRadii[4] = radiusBottomRight;
		cornerRadii[7] = cornerRadii[6] = radiusBottomLeft;
		clipPath.addRoundRect(bounds, cornerRadii, Path.Direction.CW);
		// The clip has to be in place before super.onDraw, so the image is drawn only inside the
		// rounded shape.
		canvas.clipPath(clipPath);
	    }
		super.onDraw(canvas);
	}
	
    @Override
    public boolean post(Runnable runnable) {
        // Every runnable posted to this view passes through SafeRunnables.wrap with the view
        // before the base class queues it.
        return super.post(SafeRunnables.wrap(runnable, this));
    }
}
