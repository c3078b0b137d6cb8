/*
 * Draws a hexagon outline whose stroke is shaded by a sweep gradient that turns a few degrees on
 * each frame, so it works as a spinning loading indicator. The loading type sets the view's fixed
 * square size and, for types 4 and 5, the gradient colours. setLoadingType rebuilds the hexagon
 * path from that size. onDraw keeps asking for another frame while the volatile animating flag is
 * set. startAnimation, setLoadingType and attaching to a window set the flag, and stopAnimation
 * and detaching clear it.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.util.AttributeSet;

import uilib.xComponents.xDialog.DensityUtils;

public class QLoadingView extends QView
{
	private static final String TAG = "QLoadingView";
	private Path path;
	private Paint paint;
	private int width;
	private int height;
	private int centerX;
	private int centerY;
	Matrix matrix = new Matrix();
	int rotation = 0;

	public QLoadingView(Context context, int loadingType)
	{
		super(context);
		viewContext = context;
		setupPaint(loadingType);
		setLoadingType(loadingType);
	}

	public QLoadingView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		viewContext = context;
		// Reads the integer loadingtype attribute from the layout and falls back to type 1 when it
		// is missing.
		int loadingType = attrs.getAttributeIntValue("com.tencent.qqpimsecure", "loadingtype", 1);
		setupPaint(loadingType);
		setLoadingType(loadingType);
	}

	private void setupPaint(int loadingType)
	{
		path = new Path();
		paint = new Paint();
		paint.setStrokeWidth((float) DensityUtils.dip2px(this.viewContext, 2.0f));
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		if (loadingType == 4 || loadingType == 5)
		{
			// Both gradients are centred at the origin. onDraw moves the origin to the view's
			// centre, so the sweep turns about the middle of the hexagon.
			gradient = new SweepGradient(0.0F, 0.0F, 16777215, -2130706433);
		}
		else
		{
			gradient = new SweepGradient(0.0F, 0.0F, 0, 855638016);
		}
		paint.setShader(gradient);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Overrides whatever size the parent offered with the fixed square from setLoadingType.
		setMeasuredDimension(width, height);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.translate((float) centerX, (float) centerY);
		// rotate the gradient a little further on every frame
		matrix.setRotate((float) rotation);
		gradient.setLocalMatrix(matrix);
		canvas.drawPath(path, paint);
		// At 6 degrees per frame the counter wraps to 0 after 60 frames, which is one full turn of
		// the gradient.
		rotation += 6;
		if (rotation >= 360)
		{
			rotation = 0;
		}
		if (animating)
		{
			// Asks for the next frame from inside the draw. Clearing animating ends the loop after
			// the frame already being drawn.
			invalidate();
		}
	}

	// Regular hexagon centred on the origin with the given circumradius
	private Path createArrowPath(int radius)
	{
		Path path = new Path();
		// For radius 33 the side points lie about 28.6 to each side. The half-height uses integer
		// division, which gives 16.
		float widthA = (float) radius * SQRT_3 / 2.0f;
		float heightB = (float) (radius / 2);
		float heightC = (float) (0 - radius / 2);
		path.moveTo(0.0f, (float) radius);
		path.lineTo(0.0f - widthA, heightB);
		path.lineTo(0.0f - widthA, heightC);
		path.lineTo(0.0f, (float) (0 - radius));
		path.lineTo(widthA, heightC);
		path.lineTo(widthA, heightB);
		path.close();
		return path;
	}

	private static final float SQRT_3 = (float) Math.sqrt(3.0d);
	private SweepGradient gradient;
	private Context viewContext;
	private int loadingType;
	/**
	 * postInvalidate lets startAnimation run from any thread, and volatile makes the change
	 * visible to onDraw on the UI thread.
	 */
	private volatile boolean animating = false;

	public void startAnimation()
	{
		animating = true;
		postInvalidate();
	}

	public void stopAnimation()
	{
		animating = false;
	}

	@Override
	protected void onDetachedFromWindow()
	{
		stopAnimation();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow()
	{
		startAnimation();
		super.onAttachedToWindow();
	}

	public void setLoadingType(int loadingType)
	{
		this.loadingType = loadingType;
		// Types 1 and 5 give 38 dp, and types 2, 3 and 4 give 26 dp. Any other type keeps the
		// previous width and height.
		switch (loadingType)
		{
			case 1:
				height = width = DensityUtils.dip2px(viewContext, 38.0F);
				break;
			case 3:
				height = width = DensityUtils.dip2px(viewContext, 26.0F);
				break;
			// Types 4 and 5 install a new shader with the colours setupPaint picks for them, so a
			// later switch to these types changes the shading. Types 1 to 3 keep the current
			// shader.
			case 5:
				gradient = new SweepGradient(0.0F, 0.0F, 16777215, -2130706433);
				paint.setShader(gradient);
				height = width = DensityUtils.dip2px(viewContext, 38.0F);
				break;
			case 2:
				height = width = DensityUtils.dip2px(viewContext, 26.0F);
				break;
			case 4:
				gradient = new SweepGradient(0.0F, 0.0F, 16777215, -2130706433);
				paint.setShader(gradient);
				height = width = DensityUtils.dip2px(viewContext, 26.0F);
				break;
			default:
				break;
		}
		centerX = width / 2;
		centerY = height / 2;
		// The radius is the smaller centre coordinate less 5. For example, a 76 px square gives
		// centre 38 and radius 33.
		int radius = centerX > centerY ? centerY : centerX;
		radius -= 5;
		path = createArrowPath(radius);
		startAnimation();
	}
}
