/*
 * Draws one shared background drawable that is wider than the view and slides it back and forth
 * horizontally, one pixel every 150 ms. A static handler reschedules itself to drive the motion.
 * The drawable, scroll offset, sizes and target view are all static, so every instance shares
 * them, and the handler repaints only the most recently constructed or attached one. Attaching
 * restarts the loop, and detaching the current view stops it. onLayout sets the width and drawable
 * bounds that limit the offset, and onDraw shifts the canvas left by the offset.
 */
package com.tencent.qqpim.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qqpim.R;

public class CloudView extends View
{
	private static CloudView instance = null;

	private static Drawable backgroundDrawable;

	private static int offset = 0;
	private static int width = 0;
	private static int scrollRange = 0;

	private static Handler scrollHandler = new Handler()
	{
		private boolean forward = true;

		@Override
		public void handleMessage(Message msg)
		{
			if (forward)
			{
				offset = offset + 1;
			}
			else
			{
				offset = offset - 1;
			}

			// The offset stays between 0 and scrollRange minus width. For a 400 pixel wide view,
			// scrollRange is 500 and the offset bounces between 0 and 100.
			if (offset >= scrollRange - width)
			{
				offset = scrollRange - width;
				forward = false;
			}
			else if (offset <= 0)
			{
				offset = 0;
				forward = true;
			}

			instance.invalidate();

			scrollHandler.sendEmptyMessageDelayed(1, 150);
		}
	};

	public CloudView(Context context)
	{
		super(context);

		setDrawable(getResources().getDrawable(R.drawable.bigbg));
		setView(this);
	}

	public CloudView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		setDrawable(getResources().getDrawable(R.drawable.bigbg));
		setView(this);
	}

	public CloudView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		setDrawable(getResources().getDrawable(R.drawable.bigbg));
		setView(this);
	}

	private void setView(CloudView view)
	{
		instance = view;
	}

	private void setDrawable(Drawable drawable)
	{
		backgroundDrawable = drawable;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		setView(this);
		// Clearing queued ticks first keeps a single loop running when the view is attached again.
		scrollHandler.removeMessages(1);
		scrollHandler.sendEmptyMessage(1);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (instance == this)
		{
			scrollHandler.removeMessages(1);
			instance = null;
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		if (changed)
		{
			width = right - left;
			// background is 5/4 of the view width so it can scroll sideways
			scrollRange = 5 * (right - left) >> 2;

			// setup the background image
			if (backgroundDrawable != null)
			{
				backgroundDrawable.setBounds(0, 0, scrollRange, bottom - top);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.translate(-offset, 0);

		if (backgroundDrawable != null)
		{
			backgroundDrawable.draw(canvas);
		}

		super.onDraw(canvas);
	}
}
