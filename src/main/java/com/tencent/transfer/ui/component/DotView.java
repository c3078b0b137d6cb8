/*
 * Draws a vertical column of small circles and, while animation is on, a bitmap over one dot that
 * moves down the column. onLayout works out how many dots fit, and a Handler redraws every 400 ms.
 * Every onDraw, timed or not, advances the active index before drawing it, so the timer and the
 * draw path share currDot and mDotCount.
 */
package com.tencent.transfer.ui.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.belnonor.R;

/**
 * Loading animation dots
 * 
 * 
 */
public class DotView extends View {

	private int mUsedPaint = 0;
	private boolean mAnim = false;
	private int mRadius = 3;
	private int mMargin = 6;
	private int mDotColor;
	private int mDotCount;
	private int mDelayTime = 400;
	int left, right, top, bottom;
	int currDot = 1;

	/**
	 * Handler() binds to the looper of the thread that builds the view. Message 23 invalidates and
	 * reposts itself, so the loop keeps going until setAnimationOn(false) removes all pending
	 * messages.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 23:
				invalidate();
				mHandler.sendEmptyMessageDelayed(23, mDelayTime);
				break;
			}
		}
	};

	public DotView(Context context) {
		super(context);
	}

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * reset dot value
	 */
	public void resetDot() {
		currDot = 1;
	}

	/**
	 * show loading dot animation
	 * 
	 * @param anim
	 */
	public void setAnimationOn(boolean anim) {
		// Calls that repeat the current value do nothing, so a second enable cannot start a second
		// tick loop.
		if (mAnim != anim) {
			mAnim = anim;
			if (anim) {
				mHandler.sendEmptyMessageDelayed(23, 200);
			} else {
				mHandler.removeCallbacksAndMessages(null);
				resetDot();
				invalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawDots(canvas);
		if (mAnim) {
			drawActiveDot(canvas);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		// With radius 3 and margin 6 each dot takes 12 pixels. A height of 126 gives (126 - 6) /
		// 12 = 10 dots, centred at y = 12, 24 … 120.
		mDotCount = (bottom - top - mMargin) / (mRadius * 2 + mMargin);
	}

	/**
	 * draw active dot
	 * 
	 * @param canvas
	 */
	private void drawActiveDot(Canvas canvas) {
		advanceDot();

		// With 3 dots the drawn index runs 2, 3, then 4. Index 4 is past the end, so nothing is
		// drawn, and the next call wraps back to 1.
		if (currDot > mDotCount) {
			return;
		}
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.greendot);
		int bitmapHeight = bitmap.getHeight();
		int bitmapWidth = bitmap.getWidth();

		canvas.drawBitmap(bitmap, (right - left - bitmapWidth) / 2, currDot
				* (mRadius * 2 + mMargin) - bitmapHeight / 2, null);
	}

	/**
	 * change dot value
	 */
	private void advanceDot() {
		if (currDot > mDotCount) {
			resetDot();
		} else {
			currDot++;
		}
		// At the last dot the pending tick is cancelled and a new one is posted, which restarts
		// the 400 ms delay from this point.
		if (currDot == mDotCount) {
			mHandler.removeMessages(23);
			mHandler.sendEmptyMessageDelayed(23, mDelayTime);
		}
	}

	/**
	 * draw dots
	 * 
	 * @param canvas
	 */
	private void drawDots(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(mDotColor);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(1);
		paint.setAntiAlias(true);
		int cx = (right - left) / 2;
		int stepY = mRadius * 2 + mMargin;
		for (int i = 1; i < mDotCount + 1; i++) {
			canvas.drawCircle(cx, i * stepY, mRadius, paint);
		}
	}

}
