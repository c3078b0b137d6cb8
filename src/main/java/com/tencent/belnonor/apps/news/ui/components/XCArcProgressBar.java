/*
 * Draws an arc-shaped progress indicator by compositing scaled bitmaps into an offscreen bitmap,
 * then animates the shown value toward a target. setProgress clamps the request into
 * targetProgress and posts message 1. The handler moves currentProgress one step toward the target
 * and calls postInvalidate. Each onDraw rotates the progress bitmap by an angle derived from
 * currentProgress and, while the two values still differ, posts message 1 again after 2 ms, so
 * drawing and stepping alternate until they meet.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import app.AppContext;

import com.tencent.belnonor.R;
import com.tencent.belnonor.ResourceIds;

/**
 * Custom progress bar, the base of progress bar is an image, and the progress
 * bar draw arc progress by caculate the angle and reset image mask.
 *
 *
 * 原理：画基图(baseImage)。 画扇形图(progressImage){所有区域均用默认模式画(抗锯齿)} 画区域图(areaImage)
 * ：取baseImage的子区域，旋转该视图，{是部分区域就是progressImage锯齿图
 * }，作为准备画baseImage某个子区域的遮罩图，只画覆盖范围的baseImage子区域，画该视图时采用PorterDuff
 * .Mode.SRC_ATOP模式。
 */
public class XCArcProgressBar extends View {

	/**
	 * Drawn scaled to the full view as the bottom layer; both bitmaps start from the same drawable
	 * until setBitmap replaces them.
	 */
	private Bitmap baseBitmap;
	private Bitmap progressBitmap;
	/**
	 * The value actually drawn; only the handler changes it, one step per message.
	 */
	private int currentProgress = 0;
	private int targetProgress;
	/**
	 * Divisor of the angle formula, so it must stay positive.
	 */
	private int max;
	private Handler progressHandler;

	/**
	 * Stays between -270 and 0 while currentProgress is within 0..max; with max 100 and progress
	 * 50 it is 50*270/100 - 270 = -135.
	 */
	private int angle = 0;
	private Paint paint;

	public XCArcProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.baseBitmap = ((BitmapDrawable) AppContext.context.getResources()
				.getDrawable(R.drawable.news_circle_bg)).getBitmap();
		this.progressBitmap = ((BitmapDrawable) AppContext.context
				.getResources().getDrawable(R.drawable.news_circle_bg))
				.getBitmap();
		this.progressHandler = progressHandlerInit();
		this.paint = new Paint();
		TypedArray arr = context.obtainStyledAttributes(attrs,
				ResourceIds.Styleable.attrsMixV);
		// Read from index 1 of the styleable array, defaulting to 100 when the attribute is
		// absent.
		max = arr.getInteger(1, 100);
		arr.recycle();
	}

	public XCArcProgressBar(Context context) {
		this(context, null);
	}

	public XCArcProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Set image for draw progress bar. The base image initialize as default
	 * setting when the progress bar initializes in constructer. If you don't
	 * call this method, the custom progress bar still can display as default
	 * image. If you confirm set base image and progress image, then call this
	 * method with your image as parameters.
	 *
	 * @param baseBitmap
	 *            basic image.
	 * @param progressBitmap
	 *            image used for caculate progress image.
	 */
	public void setBitmap(Bitmap baseBitmap, Bitmap progressBitmap) {
		this.baseBitmap = baseBitmap;
		this.progressBitmap = progressBitmap;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;

		// A new offscreen bitmap per draw, so SRC_ATOP below only composites against layers drawn
		// in this pass.
		Bitmap bitmapScor = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas temp = new Canvas(bitmapScor);

		int bmpHeght = baseBitmap.getHeight();
		int bmpWidth = baseBitmap.getWidth();

		temp.setDrawFilter(
				new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
						| Paint.FILTER_BITMAP_FLAG));

		// 创建指定宽高的画图基图
		Bitmap drawBaseMapTmp = Bitmap.createScaledBitmap(baseBitmap, width,
				height, true);
		temp.drawBitmap(drawBaseMapTmp, 0, 0, null);

		// 获得要绘制的基图
		Matrix matrix2 = new Matrix();
		// Scales by the base bitmap's size, so the progress bitmap must be at least that large or
		// the createBitmap call below throws.
		matrix2.postScale((float) width / bmpWidth, (float) height / bmpHeght);

		Bitmap progressBitmapTmp = Bitmap.createBitmap(progressBitmap, 0, 0,
				bmpWidth, bmpHeght, matrix2, true);

		// 旋转准备绘制的覆盖图
		angle = currentProgress * 270 / this.max - 270;
		temp.save();

		temp.rotate(angle, centerX, centerY);
		paint.setAntiAlias(true);
		// SRC_ATOP paints the rotated layer only where the base layer already has pixels.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
		temp.drawBitmap(progressBitmapTmp, 0, 0, paint);
		temp.restore();

		int newX = 0;
		int newY = 0;

		// With max 100 this holds for progress up to 68 (68*270/100 = 183); above that no base
		// region is repainted.
		if (-angle >= 85) {

			if (-angle < 270) {

				if (-angle >= 225) {
					newX = centerX / 2;
				} else if (-angle >= 180 || -angle >= 135) {
					newX = centerX;
				} else if (-angle >= 85) {
					newX = centerX;
					newY = centerY;
				}

			}

			// With max 100 this covers progress 0..17 and repaints the top-left square of side
			// centerX plus the whole right half.
			if (-angle >= 225) {
				// 重新画覆盖区域图
				temp.save();
				paint.setAntiAlias(true);
				paint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC_ATOP));
				temp.drawBitmap(Bitmap.createBitmap(drawBaseMapTmp, 0, 0,
						centerX, centerX), 0, 0, paint);
				temp.restore();

				// 重新画覆盖区域图
				temp.save();
				paint.setAntiAlias(true);
				paint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC_ATOP));
				temp.drawBitmap(Bitmap.createBitmap(drawBaseMapTmp, centerX, 0,
						centerX, height), centerX, 0, paint);
				temp.restore();
			} else {
				// 重新画覆盖区域图
				temp.save();
				paint.setAntiAlias(true);
				paint.setXfermode(new PorterDuffXfermode(
						PorterDuff.Mode.SRC_ATOP));
				temp.drawBitmap(Bitmap.createBitmap(drawBaseMapTmp, newX, newY,
						width - newX, height - newY), newX, newY, paint);
				temp.restore();
			}
		}

		canvas.drawBitmap(bitmapScor, 0, 0, null);

		// Keeps the animation running; the next step arrives 2 ms after this frame.
		if (currentProgress != targetProgress) {
			progressHandler.sendEmptyMessageDelayed(1, 2);
		}

	}

	/**
	 * Set paint for draw progress.
	 *
	 * @param paint
	 */
	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	/**
	 * Set max progress.
	 *
	 * @param max
	 */
	public synchronized void setMax(int max) {
		if (max <= 0) {
			throw new IllegalArgumentException("max must more than 0");
		}
		this.max = max;
	}

	/**
	 * Set progress for progress bar
	 *
	 * @param progress
	 */
	public synchronized void setProgress(int progress) {
		// Negative requests become 0 and requests above max become max.
		if (progress < 0) {
			progress = 0;
		}
		if (progress > max) {
			this.targetProgress = max;
		}
		if (progress <= max) {
			this.targetProgress = progress;
		}
		// Drops any pending step before posting an immediate one, so repeated calls do not queue
		// extra steps.
		progressHandler.removeMessages(1);
		progressHandler.sendEmptyMessage(1);
	}

	private Handler progressHandlerInit() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					if (currentProgress == targetProgress) {
						return;
					}
					// Each step is smaller than the remaining gap, so the value never overshoots;
					// from 0 to 100 it visits 25, 50, 60, 70, 75, 80, 85, 90, 92, 94, 96, then 97
					// to 100 one at a time.
					if (currentProgress > targetProgress) {
						if ((currentProgress - targetProgress) > 50) {
							currentProgress -= 25;
						} else if ((currentProgress - targetProgress) > 30) {
							currentProgress -= 10;
						} else if ((currentProgress - targetProgress) > 10) {
							currentProgress -= 5;
						} else if ((currentProgress - targetProgress) > 5) {
							currentProgress -= 2;
						} else {
							currentProgress--;
						}
					} else {
						if ((targetProgress - currentProgress) > 50) {
							currentProgress += 25;
						} else if ((targetProgress - currentProgress) > 30) {
							currentProgress += 10;
						} else if ((targetProgress - currentProgress) > 10) {
							currentProgress += 5;
						} else if ((targetProgress - currentProgress) > 5) {
							currentProgress += 2;
						} else {
							currentProgress++;
						}

					}

					// Triggers onDraw, which posts the next step if the target is still unmet.
					XCArcProgressBar.this.postInvalidate();
				}

			}
		};
	}

}
