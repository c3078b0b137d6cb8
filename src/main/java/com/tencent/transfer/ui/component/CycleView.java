/*
 * Draws a radar-like target: six faint concentric rings around a centre image with a caption, an
 * optional single ring that pulses outwards or inwards one level at a time, and an optional device
 * image above the centre joined to it by a column of dots along which a marker image steps. All
 * geometry comes from onLayout, and baseY is taken from the centre image the first time it is
 * drawn, so the dot column and device image are placed relative to the centre image. One Handler
 * drives the animation with four message kinds; each kind re-posts itself and calls invalidate.
 * onDraw both advances the state (alpha, scale, marker index) and paints it, so every redraw moves
 * the animations on.
 */
package com.tencent.transfer.ui.component;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class CycleView extends View {
	// view的上下左右坐标
	int left;

	int top;

	int right;

	int bottom;

	// 中心坐标和直径
	private int centerX;

	private int centerY;

	/**
	 * Full view width; drawRings divides it by six to get the spacing between rings.
	 */
	private int diameter;

	// 圆环颜色、水滴颜色和当前波纹透明度
	private int ringColor;

	private int dotColor;

	/**
	 * Alpha of the pulsing ring, moved by updateAlpha between minAlpha and maxAlpha; fadingOut
	 * tells which way it is moving.
	 */
	private int alpha = 0;

	// 波纹是否正在淡出
	private boolean fadingOut = false;

	/**
	 * Peak alpha for the current pulse level; resetState sets 100 and each level step lowers it by
	 * 10, so later levels are fainter.
	 */
	private int maxAlpha = 0;

	private int minAlpha = 0;

	/**
	 * Divisor in updateAlpha; it is 0 until resetState sets it to 3, so resetState must run before
	 * any pulse frame is drawn.
	 */
	private int alphaStep = 0;

	/**
	 * Radius increment between rings, recomputed by drawRings on every draw; drawPulse reads it
	 * and relies on drawRings running first in onDraw.
	 */
	private int ringStep = 0;

	/**
	 * Ring the pulse is on; only levels 1 to 6 are drawn.
	 */
	private int ringLevel = 0;

	// 水滴图片当前所在的位置
	private int ringIndex;

	// 水滴个数
	private int ringCount;

	// 动画开关
	private boolean animationOn = false;

	private int animationPeriod = 50;

	// 动画刷新间隔
	private int frameDelay = 30;

	// 两种动画模式
	private boolean forward = true;

	// 底圆中心图
	private int centerImageId = 0;

	// 中心图的标题
	private String centerText = null;

	private int textColor = 0;

	// Context
	private Context context = null;

	// 水滴的基准Y
	private int baseY = 0;

	// 是否打开水滴
	private boolean showDots = false;

	// 水滴图片
	private int dotImageId = 0;

	// 是否打开水滴图片
	private boolean showDotImage = false;

	// 水滴半径
	private int dotRadius = 3;

	// 水滴间距
	private int dotGap = 10;

	// 起始偏移高度
	private int topOffset = 0;

	// 水滴图片的刷新时间
	private int pulseDelay = 400;

	// 是否打开中心动画
	private boolean showCenterAnim = false;

	// 动画图片id
	private int animImageId = 0;

	// 动画文字
	private String animText = "";

	// 中心动画的缩放比例
	private float scale = 1.0f;

	// 中心图的缩放时间
	private int tickDelay = 5;

	// 动画图
	private Bitmap animBitmap = null;

	// 中心图
	private Bitmap centerBitmap = null;

	// 图片是否从小到大
	private boolean scalingUp = false;

	// 图片是否从大到小
	private boolean scalingDown = false;

	// 是否下方对齐
	private boolean lowerCenter = false;

	public CycleView(Context c) {

		super(c);

		context = c;

	}

	public CycleView(Context c, AttributeSet as) {

		super(c, as);

		context = c;

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);

		left = l;

		top = t;

		right = r;

		bottom = b;

		// Geometry is recomputed only when the bounds change.
		if (changed) {

			diameter = right - left;

			centerX = (right - left) / 2;

			if (lowerCenter) {

				centerY = bottom - (int) (bottom * 0.35);

			} else {

				// Example: bottom 800 and scaledDensity 2 give centerY = 400 + 20 = 420.
				centerY = (int) (bottom / 2 + 10 * this.getResources().getDisplayMetrics().scaledDensity);

			}

			topOffset = (int) (bottom * 0.2);

			// Example: bottom 500 gives topOffset 100 and ringCount (100 - 10) / (6 + 10) = 5
			// dots.
			ringCount = (topOffset - dotGap) / (dotRadius * 2 + dotGap);

		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		// Rings go first because they set ringStep and baseY, which the later steps use.
		drawRings(canvas);

		if (animationOn) {

			drawPulse(canvas);

		}

		if (showDots) {

			drawDots(canvas);

			if (showDotImage) {

				drawDotImage(canvas);

			}

		}

		if (showCenterAnim) {

			// While growing, the device image is drawn scaled; after growScale clears scalingUp,
			// drawAnimFrame draws the full-size image from the next frame on.
			if (scalingUp) {

				growScale();

				drawScaledCenter(canvas);

			} else if (scalingDown) {

				shrinkScale();

				drawScaledCenter(canvas);

			} else {

				drawAnimFrame(canvas);

			}

		}

	}

	private void shrinkScale() {

		scale -= 0.1;

		// Stops the shrink loop once the scale reaches zero.
		if (scale <= 0) {

			this.scalingDown = false;

			handler.removeMessages(4);

		}

	}

	private void growScale() {

		scale += 0.1;

		// About nine 5 ms ticks take scale from 0.1 to 1; then the grow loop stops, the dots and
		// marker are switched on and the marker loop starts.
		if (scale >= 1) {

			this.scalingUp = false;

			this.showDots = true;

			this.showDotImage = true;

			handler.removeMessages(3, null);

			handler.sendEmptyMessageDelayed(2, pulseDelay);

		}

	}

	private void drawAnimFrame(Canvas canvas) {

		if (showCenterAnim && animImageId > 0) {

			Resources res = getResources();

			if (animBitmap == null) {

				animBitmap = BitmapFactory.decodeResource(res, animImageId);

			}

			int bh = animBitmap.getHeight();

			int bw = animBitmap.getWidth();

			int x = (right - left) / 2;

			// y is the image centre, so its bottom edge lands at baseY - topOffset, topOffset
			// above the centre image.
			int y = baseY - topOffset - bh / 2;

			canvas.drawBitmap(animBitmap, x - animBitmap.getWidth() / 2, y - animBitmap.getHeight() / 2, null);

			if (animText != null) {

				float density = this.getResources().getDisplayMetrics().scaledDensity;

				// Caption baseline sits 10 sp above the device image's top edge.
				int ty = y - bh / 2 - (int) (10 * density);

				Paint pt = new Paint();

				// A textColor of 0 means unset, so the caption falls back to the ring colour.
				if (textColor != 0) {

					pt.setColor(textColor);

				} else {

					pt.setColor(ringColor);

				}

				pt.setStyle(Paint.Style.FILL);

				pt.setStrokeWidth(1);

				pt.setAntiAlias(true);

				pt.setTextSize(14 * density);

				float px = pt.measureText(animText);

				int tx = x - (int) px / 2;

				canvas.drawText(animText, tx, ty, pt);

			}

		}

	}

	private void drawScaledCenter(Canvas canvas) {

		// Decodes the resource again on every frame; h2 is the unscaled height, so the scaled
		// image keeps the centre that drawAnimFrame uses and grows around it.
		Bitmap oldBitmap = BitmapFactory.decodeResource(this.getResources(), animImageId);

		int h2 = oldBitmap.getHeight();

		int x = (right - left) / 2;

		int y = baseY - topOffset - h2 / 2;

		Matrix matrix = new Matrix();

		// Example: a 100×80 image at scale 0.5 becomes 50×40 and is drawn 25 px left and 20 px
		// above that centre.
		matrix.postScale(scale, scale);

		Bitmap scaledBitmap = Bitmap.createBitmap(oldBitmap, 0, 0, oldBitmap.getWidth(), oldBitmap.getHeight(), matrix, true);

		canvas.drawBitmap(scaledBitmap, x - scaledBitmap.getWidth() / 2, y - scaledBitmap.getHeight() / 2, null);

	}

	private void drawDotImage(Canvas canvas) {

		// The index advances on every onDraw, whatever caused the redraw, so the pulse loop's 30
		// ms frames move the marker too.
		advanceDotIndex();

		// Index ringCount + 1 gives a blank frame between passes.
		if (ringIndex > ringCount) {

			return;

		}

		Bitmap dotBitmap = BitmapFactory.decodeResource(this.getResources(), dotImageId);

		int h = dotBitmap.getHeight();

		int bw = dotBitmap.getWidth();

		int x = (right - left - bw) / 2;

		// Same y as dot ringIndex in drawDots, less half the image height, so the image is centred
		// on that dot.
		int y = baseY - topOffset + ringIndex * (dotRadius * 2 + dotGap) - h / 2;

		canvas.drawBitmap(dotBitmap, x, y, null);

	}

	private void advanceDotIndex() {

		// Example with ringCount 5: 1, 2, 3, 4, 5, 6 (hidden), then back to 1.
		if (ringIndex > ringCount) {

			resetDotIndex();

		} else {

			ringIndex++;

		}

		if (ringIndex == ringCount) {

			// Removing before re-posting leaves a single pending message 2 and restarts its delay
			// when the marker reaches the last dot.
			handler.removeMessages(2);

			handler.sendEmptyMessageDelayed(2, pulseDelay);

		}

	}

	private void resetDotIndex() {

		ringIndex = 1;

	}

	private void drawDots(Canvas canvas) {

		Paint paint = new Paint();

		paint.setColor(dotColor);

		paint.setStyle(Paint.Style.FILL);

		paint.setStrokeWidth(1);

		paint.setAntiAlias(true);

		// Dots sit 2 * dotRadius + dotGap = 16 px apart below baseY - topOffset; with topOffset
		// 100 and ringCount 5 they fall at 16 to 80 px, all above the centre image's top.
		for (int i = 1; i < ringCount + 1; i++) {

			canvas.drawCircle((right - left) / 2, baseY - topOffset + i * (dotRadius * 2 + dotGap), dotRadius, paint);

		}

	}

	// 波纹
	private void drawPulse(Canvas canvas) {

		Paint paint = new Paint();

		paint.setColor(ringColor);

		paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(2);

		paint.setAntiAlias(true);

		updateAlpha();

		// Reaching the peak starts the fade; reaching the floor while fading moves to the next
		// level, so each level is one rise and one fall.
		if (alpha >= maxAlpha) {

			fadingOut = true;

		}
		if (fadingOut && alpha <= minAlpha) {

			advanceRingLevel();

			fadingOut = false;
		}

		// 控制层数
		if (ringLevel <= 6) {

			paint.setAlpha(alpha);

			// The radius ringLevel * ringStep + ringStep / 2 matches the static ring of the same
			// index, so the pulse lights one of those rings.
			canvas.drawOval(new RectF(centerX - (ringLevel * ringStep + ringStep / 2), centerY - (ringLevel * ringStep + ringStep / 2), centerX + (ringLevel * ringStep + ringStep / 2),
					centerY + (ringLevel * ringStep + ringStep / 2)), paint);
		}

	}

	// 圆环
	private void drawRings(Canvas canvas) {

		Paint paint = new Paint();

		paint.setColor(ringColor);

		paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(2);

		paint.setAntiAlias(true);

		// Example: width 600 gives ringStep 100 and radii 150, 250 … 650; the larger radii reach
		// past the view's sides.
		ringStep = diameter / 6;

		// 控制层数
		int alpha2 = 20;

		for (int i = 1; i <= 6; i++) {

			paint.setAlpha(alpha2);

			canvas.drawOval(new RectF(centerX - (i * ringStep + ringStep / 2), centerY - (i * ringStep + ringStep / 2), centerX + (i * ringStep + ringStep / 2), centerY + (i * ringStep + ringStep / 2)),
					paint);

			alpha2 -= 2;

		}

		if (centerImageId != 0) {

			Resources res = getResources();
			if (centerBitmap == null) {

				centerBitmap = BitmapFactory.decodeResource(res, centerImageId);

			}
			int bh = centerBitmap.getHeight();
			int bw = centerBitmap.getWidth();
			int x = centerX - bw / 2;
			int y = centerY - bh / 2;
			// Fixed on the first draw with a centre image and left as it was afterwards.
			if (baseY == 0) {
				baseY = y;
			}

			canvas.drawBitmap(centerBitmap, x, y, null);

			if (centerText != null) {

				float density = this.getResources().getDisplayMetrics().scaledDensity;

				// Caption baseline sits 20 sp below the centre image's bottom edge.
				int ty = centerY + bh / 2 + (int) (20 * density);

				Paint pt = new Paint();

				if (textColor != 0) {

					pt.setColor(textColor);

				} else {

					pt.setColor(ringColor);

				}

				pt.setStyle(Paint.Style.FILL);

				pt.setStrokeWidth(1);

				pt.setAntiAlias(true);

				pt.setTextSize(14 * density);

				float px = pt.measureText(centerText);

				int tx = centerX - (int) px / 2;

				canvas.drawText(centerText, tx, ty, pt);

			}

		}

	}

	// 各层透明度控制
	private void updateAlpha() {

		if (fadingOut) {

			// The step is (max - min) / alphaStep + 1 in both directions; after a reset it is 80 /
			// 3 + 1 = 27, so alpha rises 20, 47, 74, 100 (clamped) and falls 73, 46, 20 (clamped).
			alpha = alpha - ((maxAlpha - minAlpha) / alphaStep + 1);

			if (alpha < minAlpha) {

				alpha = minAlpha;

			}

		} else {

			alpha = (alpha + ((maxAlpha - minAlpha) / alphaStep) + 1);

			if (alpha > maxAlpha) {

				alpha = maxAlpha;

			}

		}

	}

	// 渐变级数
	private void advanceRingLevel() {

		if (forward) {

			// The pulse runs through levels 1 to 8 with peaks 100 down to 30; the check is > 7, so
			// level 8 is still played before the reset.
			if (ringLevel > 7) {

				resetState();

			} else {

				ringLevel++;

				maxAlpha -= 10;
			}
		} else {
			// In reverse the pulse runs from 6 down to 1 with peaks 100 down to 50; after level 1
			// it restarts at 6.
			if (ringLevel <= 1) {

				resetState();

			} else {

				ringLevel--;
				maxAlpha -= 10;
			}

		}

	}

	/**
	 * Puts the pulse back on its first level for the current direction; init and setAnimationOn
	 * rely on it to set alphaStep.
	 */
	public void resetState() {

		// 控制每层alpha
		maxAlpha = 100;

		alpha = 20;

		minAlpha = 20;

		// 渐变级数
		alphaStep = 3;

		if (forward) {

			ringLevel = 1;

		} else {

			ringLevel = 6;

		}

	}

	public void setAnimationOn(boolean enabled) {

		// A call with the current value does nothing, so the frame loop is not started twice.
		if (animationOn != enabled) {

			animationOn = enabled;

			if (animationOn) {

				resetState();

				handler.sendEmptyMessageDelayed(1, frameDelay);

			} else {

				// Clears every message kind, so turning the pulse off also halts the grow, shrink
				// and marker loops.
				handler.removeCallbacksAndMessages(null);

				resetState();

				invalidate();

			}

		}

	}

	/**
	 * Bound to the looper of the thread that creates the view. Each kind redraws and re-posts
	 * itself, so a loop runs until its kind is removed: 1 pulse frames, 2 marker steps, 3 growing,
	 * 4 shrinking.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 1:

				invalidate();

				handler.sendEmptyMessageDelayed(1, frameDelay);

				break;

			case 2:

				invalidate();

				handler.sendEmptyMessageDelayed(2, pulseDelay);

				break;

			case 3:

				invalidate();

				handler.sendEmptyMessageDelayed(3, tickDelay);

				break;

			case 4:

				invalidate();

				handler.sendEmptyMessageDelayed(4, tickDelay);

				break;

			}

		}

	};

	public void setCenterImageId(int centerImageId) {

		this.centerImageId = centerImageId;

	}

	/**
	 * Sets the ring colour, the direction of the pulse (forward runs outwards), the centre image
	 * with its caption and the caption's colour.
	 */
	public void init(int ringColor, boolean forward, int centerImageId, String centerText, int textColor) {
		this.ringColor = ringColor;
		this.forward = forward;
		this.centerImageId = centerImageId;
		// Dropping the cached bitmap makes drawRings decode the new centre image.
		this.centerBitmap = null;
		this.centerText = centerText;
		this.textColor = textColor;
		resetState();
		invalidate();
	}

	/**
	 * Sets the colour of the dot column and the image that travels along it towards the centre.
	 */
	public void setCenterImage(int dotColor, int dotImageId) {
		this.dotColor = dotColor;
		this.dotImageId = dotImageId;
	}

	public void setCycleColor(int ringColor) {
		this.ringColor = ringColor;
		invalidate();
	}

	/**
	 * Shows a device above the centre with its name: its image grows in, then the dot column
	 * links it to the centre.
	 */
	public void showDevice(int imageId, String name) {
		// Stops any marker or shrink loop before starting the grow loop at scale 0.1; growScale
		// turns on the dots and marker when growing finishes.
		handler.removeMessages(2);
		handler.removeMessages(4);
		this.animImageId = imageId;
		// Dropping the cached frame makes drawAnimFrame decode the new image.
		this.animBitmap = null;
		this.animText = name;
		this.showCenterAnim = true;
		this.showDots = false;
		this.showDotImage = false;
		this.scalingDown = false;
		this.scalingUp = true;
		this.scale = 0.1f;
		handler.sendEmptyMessageDelayed(3, tickDelay);
	}

	/**
	 * Takes away the device shown by showDevice and its dot column.
	 */
	public void reset() {
		// The pulse loop (message 1) keeps running; only the device, dot and scaling loops stop.
		handler.removeMessages(2);
		handler.removeMessages(3);
		handler.removeMessages(4);
		this.showCenterAnim = false;
		this.showDots = false;
		this.showDotImage = false;
		this.scalingUp = false;
		this.scalingDown = false;
		// The marker starts from the first dot the next time the dots are shown.
		resetDotIndex();
		invalidate();
	}
}
