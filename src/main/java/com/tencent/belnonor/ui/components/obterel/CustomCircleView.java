package com.tencent.belnonor.ui.components.obterel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.belnonor.R;

/**
 * Circle showing a count, a type label and a hint, with the background drawable painted as an icon
 * inside.
 */
public class CustomCircleView extends View {
	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint countPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect textBounds = new Rect();
	private final Rect countBounds = new Rect();
	/**
	 * Initializers run after the super constructor, so only a background set by then is used.
	 * drawableHeight and baseRadius derive from it, and are 0 without one.
	 */
	private Drawable backgroundDrawable = getBackground();
	private int drawableHeight = backgroundDrawable != null ? backgroundDrawable.getIntrinsicHeight() : 0;
	/**
	 * Drawable height 100 gives baseRadius 120 and a measured size of 240.
	 */
	private int baseRadius = (drawableHeight * 6) / 5;
	private int gap = 5;
	private int offset = 10;
	private float radius = (baseRadius << 1);
	private int color = 0xff000000;
	private int textColor = 0xffFFFFFF;
	private int ringColor = 0xffFA6F00;
	/**
	 * Sentinels: -1 draws "?", -2 draws no number, and -3 draws the type in count text size. Over
	 * 999 draws "999+".
	 */
	private int count = -2;
	private String type;
	private String hint;

	public CustomCircleView(Context context) {
		super(context);
		this.setFocusable(true);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// 5 dp converted to pixels.
		gap = (int)(5 * context.getResources().getDisplayMetrics().density);
	}

	public CustomCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setFocusable(true);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The indexes are the CustomCircleView styleable's attribute positions.
		// A missing color falls back to white here, but to black in the one-argument constructor.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomCircleView);

		type = typedArray.getString(R.styleable.CustomCircleView_circleViewType);
		hint = typedArray.getString(R.styleable.CustomCircleView_circleViewHint);
		color = typedArray.getColor(R.styleable.CustomCircleView_circleViewColor, 0xffFFFFFF);

		typedArray.recycle();
		gap = (int)(5 * context.getResources().getDisplayMetrics().density);
	}

	public CustomCircleView(Context context, AttributeSet attrs, int style) {
		super(context, attrs, style);
		this.setFocusable(true);
		this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomCircleView);

		type = typedArray.getString(R.styleable.CustomCircleView_circleViewType);
		hint = typedArray.getString(R.styleable.CustomCircleView_circleViewHint);
		color = typedArray.getColor(R.styleable.CustomCircleView_circleViewColor, 0xffFFFFFF);

		typedArray.recycle();
		gap = (int)(5 * context.getResources().getDisplayMetrics().density);
	}

	/**
	 * Only setCount invalidates; after the other setters the caller must trigger a redraw.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public void setRadius(float radius) {
		this.radius = radius;
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	/**
	 * Measure the view and its content to determine the measured width and the
	 * measured height. This method is invoked by {@link #measure(int, int)} and
	 * should be overridden by subclasses to provide accurate and efficient
	 * measurement of their contents.
	 * 
	 * <p class="note">
	 * <strong>Note:</strong> When overriding this method, you <em>must</em> call
	 * {@link #setMeasuredDimension(int, int)} to store the measured width and
	 * height of this view. Failure to do so will trigger an
	 * <code>IllegalStateException</code>, thrown by
	 * {@link #measure(int, int)}. Calling the superclass' {@link #onMeasure(int, int)} is a valid use.
	 * </p>
	 * 
	 * <p>
	 * The base class implementation of measure defaults to the background size,
	 * unless a larger size is allowed by the MeasureSpec. Subclasses should
	 * override {@link #onMeasure(int, int)} to provide better measurements of
	 * their content.
	 * </p>
	 * 
	 * <p>
	 * If this method is overridden, it is the subclass's responsibility to make
	 * sure the measured height and width are at least the view's minimum height
	 * and width ({@link #getSuggestedMinimumHeight()} and
	 * {@link #getSuggestedMinimumWidth()}).
	 * </p>
	 * 
	 * @param widthMeasureSpec horizontal space requirements as imposed by the parent. The requirements are encoded with
	 *        {@link View.MeasureSpec}.
	 * @param heightMeasureSpec vertical space requirements as imposed by the parent. The requirements are encoded with
	 *        {@link View.MeasureSpec}.
	 * 
	 * @see #getMeasuredWidth()
	 * @see #getMeasuredHeight()
	 * @see #setMeasuredDimension(int, int)
	 * @see #getSuggestedMinimumHeight()
	 * @see #getSuggestedMinimumWidth()
	 * @see android.view.View.MeasureSpec#getMode(int)
	 * @see android.view.View.MeasureSpec#getSize(int)
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces the size to 2 * baseRadius but keeps the parent's mode. Under UNSPECIFIED, super
		// falls back to the suggested minimum.
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(baseRadius << 1,
						MeasureSpec.getMode(widthMeasureSpec)),
				MeasureSpec.makeMeasureSpec(baseRadius << 1,
						MeasureSpec.getMode(heightMeasureSpec)));

	}

	/**
	 * Called from layout when this view should assign a size and position to
	 * each of its children. Derived classes with children should override this
	 * method and call layout on each of their children.
	 * 
	 * @param changed
	 *            This is a new size or position for this view
	 * @param left
	 *            Left position, relative to parent
	 * @param top
	 *            Top position, relative to parent
	 * @param right
	 *            Right position, relative to parent
	 * @param bottom
	 *            Bottom position, relative to parent
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if(changed) {
			if ( (right <= 0) || (bottom <= 0)) {
				return;
			}
			// Compares parent-relative right and bottom, but the radius is half of that side's
			// width or height.
			if (right <= bottom) {
				radius = (right-left)>>1;
			} else {
				radius = (bottom-top)>>1;
			}
		}
	}

	/**
	 * Implement this to do your drawing.
	 * 
	 * @param canvas
	 *            the canvas on which the background will be drawn
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		// Empty strings keep the text measuring calls below off null.
		if( type == null) {
			type = "";
		}
		if( hint == null) {
			hint = "";
		}
		ringPaint.setColor(ringColor);
		circlePaint.setColor(color);
		canvas.drawCircle(radius, radius, radius, circlePaint);

		// Sizes scale with radius; radius 120 gives count text about 52.9 px.
		countPaint.setTextSize(radius / 2.27f);
		countPaint.setColor(textColor);

		float countWidth = 0.0f;
		if( count > 999) {
			countPaint.getTextBounds("999+", 0, 4, countBounds);
		}else {
			countPaint.getTextBounds(String.valueOf(count), 0, String.valueOf(count).length(), countBounds);
		}
		if (count > 999) {
			countWidth = countPaint.measureText("999+");
		} else {
			countWidth = countPaint.measureText(String.valueOf(count));
		}

		float countHeight = countBounds.height();

		circlePaint.setTextSize(radius / 4.28f);
		circlePaint.setColor(textColor);

		float typeWidth = 0.0f;
		circlePaint.getTextBounds(type, 0, type.length(), textBounds);
		typeWidth = circlePaint.measureText(type);

		// Pushes the type label right of the count by offset plus half the count's larger
		// dimension.
		float temp = (offset + (countWidth > countHeight ? countWidth / 2
				: countHeight / 2));

        if (count < 0) {
            if (count == -1) {
                // For -1, countWidth was measured from "-1", not "?".
                canvas.drawText("?", radius - (((countWidth + typeWidth) / 2)),
                        radius + countHeight - gap, countPaint);
            } else if (count == -2) {

            }
        } else {
            if (count > 999) {
                canvas.drawText("999+", radius
                        - (((countWidth + typeWidth) / 2)), radius
                        + countHeight - gap, countPaint);
            } else {
                canvas.drawText(String.valueOf(count), radius
                        - (((countWidth + typeWidth) / 2)), radius
                        + countHeight - gap, countPaint);
            }
        }
		if( count == -3 ) {
			String zero = "";
			countPaint.getTextBounds(zero, 0, String.valueOf( zero).length(), countBounds);
			canvas.drawText(type, radius - (typeWidth),
					radius + countHeight - gap + 0, countPaint);
		} else {
			// Simplifies to radius - typeWidth / 2 + temp.
			canvas.drawText(type, radius - (((typeWidth + (temp * 2)) / 2))
					+ (temp * 2),
					radius + countHeight - gap + 0, circlePaint);
		}

		circlePaint.setTextSize(radius / 5.926f);
		float hintOffset = countHeight;
		circlePaint.getTextBounds(hint, 0, hint.length(), textBounds);
		typeWidth = circlePaint.measureText(hint);
		// Hint baseline sits 1.8 hint-heights below the count baseline.
		hintOffset += textBounds.height() * 1.8f;
		canvas.drawText(hint, radius - (typeWidth / 2),
				radius + hintOffset - gap + 0, circlePaint);

		// Centred horizontally on radius and vertically on radius / 2. Radius 120 and height 40
		// give 100,40,140,80. It is drawn last, above the text.
		if (backgroundDrawable != null) {
			backgroundDrawable.setBounds((int) (radius - (drawableHeight >> 1)),
					(int) ((radius - drawableHeight) / 2),
					(int) (radius + (drawableHeight >> 1)),
					(int) ((radius + drawableHeight) / 2));
			backgroundDrawable.draw(canvas);
		}
	}
}
