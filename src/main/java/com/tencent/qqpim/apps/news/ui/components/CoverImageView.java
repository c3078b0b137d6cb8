/*
 * ImageView subclass that draws its own bitmap, center-cropped into the padding box, and can fade
 * a new bitmap in. Every setImage path ends in showBitmap, which stores the bitmap and then either
 * starts a 300 ms fade or snaps to full opacity. The alpha field is the shared state: the fade
 * animation writes it, and onDraw copies it into bitmapPaint. drawCover then clips to the padding
 * and calls drawCenterCrop.
 */
package com.tencent.qqpim.apps.news.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

public class CoverImageView extends ImageView {
	
	/**
	 * Always 1, so a placeholder request always fades, and the fade also drives the view's own
	 * setAlpha.
	 */
	protected final int animationType = 1;
	private Bitmap bitmap;
	private Rect clipRect;
	private Paint coverPaint;
	private Paint bitmapPaint;
	/**
	 * setImageBitmap passes this as the fade flag. While it is false, bitmaps appear at full
	 * opacity and drawCover may paint the cover fill.
	 */
	private boolean placeHolder = false;
	private boolean animating = false;
	private Animation fadeAnimation = null;
	/**
	 * Current bitmap opacity, from 0 to 255.
	 */
	private int alpha = 255;

	public CoverImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	public CoverImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public CoverImageView(Context context) {
		super(context);
		initPaint();
	}

	private void initPaint() {
		bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		bitmapPaint.setFilterBitmap(true);
	}

	protected CoverImageView showBitmap(Bitmap newBitmap, boolean placeHolder) {
		// Setting the same non-null bitmap again returns early, so a running fade continues
		// instead of restarting.
		if (this.bitmap != null && this.bitmap == newBitmap) {
			return this;
		} else {
			this.bitmap = newBitmap;
			if (placeHolder && animationType > 0) {
				// Starting from 0 makes the first frame transparent before the animation raises
				// the opacity.
				alpha = 0;
				bitmapPaint.setAlpha(alpha);
				startFadeIn();
			} else {
				cancelFade();
				// If a fade was cut short, alpha is forced back to 255 and setAlpha triggers the
				// redraw. Otherwise invalidate is needed so the new bitmap shows.
				if (alpha != 255) {
					alpha = 255;
					bitmapPaint.setAlpha(alpha);
					setAlpha(alpha);
				} else {
					invalidate();
				}
			}
		}
		return this;
	}

	private void startFadeIn() {
		if (fadeAnimation == null) {
			fadeAnimation = new Animation() {

				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					super.applyTransformation(interpolatedTime, t);
					// Linear mapping of the interpolated time: 0.5 gives 127, and 1.0 gives 255.
					alpha = (int) (255 * interpolatedTime);
					if (animationType == 1) {
						setAlpha(alpha);
					}
				}

				@Override
				public void initialize(int width, int height, int parentWidth,
						int parentHeight) {
					super.initialize(width, height, parentWidth, parentHeight);
					// Interpolator and duration are set inside initialize, so they are applied on
					// every start.
					setInterpolator(new AccelerateInterpolator());
					setDuration(300);
				}
			};
			fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					animating = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animating = false;
				}
			});
		} else {
			// Animation.cancel() exists only from API level 8, so older versions only reset.
			if (Build.VERSION.SDK_INT >= 8) {
				fadeAnimation.cancel();
			}
			fadeAnimation.reset();
		}
		restartAnimation(fadeAnimation);
	}

	private void cancelFade() {
		animating = false;
		if (fadeAnimation != null) {
			if (Build.VERSION.SDK_INT >= 8) {
				fadeAnimation.cancel();
			}
			fadeAnimation.reset();
			clearAnimation();
		}
	}

    @Override
    public void setImageBitmap(Bitmap bm) {
        showBitmap(bm, placeHolder);
    }
    
    public void setPlaceHolder(Bitmap bm, boolean animFadeIn) {
        showBitmap(bm, animFadeIn);
    }
    
    @Override
    public void setImageDrawable(Drawable drawable) {
    	// The drawable is turned into a bitmap and sent down the same path as setImageBitmap.
    	Bitmap bitmap = drawableToBitmap(drawable);
        setImageBitmap(bitmap);
    }
    
    
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is returned as it is. Any other drawable is rendered into
		// a new bitmap at its intrinsic size.
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			// Non-opaque drawables get ARGB_8888 to keep transparency, and opaque ones use the
			// smaller RGB_565. A drawable with no intrinsic size (-1) makes createBitmap throw,
			// and the method then returns null.
			Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight(),
					drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
							: Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawable.draw(canvas);
			return bitmap;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	protected void drawCover(Canvas canvas) {
		canvas.save();
		
		// The clip rect is recomputed from the current size and padding at each draw.
		int paddingLeft = getPaddingLeft();
		int paddingTop = getPaddingTop();
		int paddingRight = getWidth() - getPaddingRight();
		int paddingBottom = getHeight() - getPaddingBottom();
		
		if (clipRect == null) {
			clipRect = new Rect();
		}
		clipRect.set(paddingLeft, paddingTop, paddingRight, paddingBottom);
		
		canvas.clipRect(clipRect);
		
		if (bitmap != null && !bitmap.isRecycled()) {
			
			// The cover paint fills the clip area under the bitmap only when it has been set and
			// the image is not a placeholder.
			if (coverPaint != null && !placeHolder) {
				canvas.drawPaint(coverPaint);
			}
			
			drawCenterCrop(canvas, bitmap, clipRect, bitmapPaint);
		}
		
		canvas.restore();
		
	}

	/**
	 * 居中裁剪图片并输出到canvas
	 */
	public static void drawCenterCrop(Canvas canvas, Bitmap bitmap, Rect toRect, Paint paint) {
		if (bitmap == null || toRect == null) {
			return;
		}
		final int bitmapWidth = bitmap.getWidth();
		final int bitmapHeight = bitmap.getHeight();
		final int containerWidth = toRect.right - toRect.left;
		final int containerHeight = toRect.bottom - toRect.top;
		// A view that is not yet laid out, or that is fully padded, has no area, so nothing is
		// drawn.
		if (containerHeight <= 0 || containerWidth <= 0) {
			return;
		}

		canvas.save();
		// 图片比容器更“扎实”
		if (containerWidth * bitmapHeight < containerHeight * bitmapWidth) {
			// 高度刚好等于容器，algin = 0
			final int newCropWidth = containerWidth * bitmapHeight / containerHeight;
			final int cropLeft = (bitmapWidth - newCropWidth) / 2;
			final int cropRight = cropLeft + newCropWidth;
			
			Rect src = new Rect(cropLeft, 0, cropRight, bitmapHeight);
			canvas.drawBitmap(bitmap, src, toRect, paint);
		} else {
			// Example: a 200x400 bitmap into a 100x100 box fails the test, so the crop keeps the
			// full width and is 200 tall, from y 100 to 300.
			final int newCropHeight = containerHeight * bitmapWidth / containerWidth;
			final int cropTop = (bitmapHeight - newCropHeight) / 2;
			final int cropBottom = cropTop + newCropHeight;
			
			Rect src = new Rect(0, cropTop, bitmapWidth, cropBottom);
			canvas.drawBitmap(bitmap, src, toRect, paint);
		}
		canvas.restore();

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		long start = SystemClock.uptimeMillis();
		
		// Syncs the paint with the alpha the fade last wrote before the bitmap is drawn.
		if (alpha != bitmapPaint.getAlpha()){
			bitmapPaint.setAlpha(alpha);
		}
		
		drawCover(canvas);
	}

	private void restartAnimation(Animation animation) {
		// Clearing first drops any animation already attached, so the fade starts over from time
		// 0.
		clearAnimation();
		startAnimation(animation);
	}
}
