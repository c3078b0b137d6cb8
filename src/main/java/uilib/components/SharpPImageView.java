/*
 * Plays frame animations from raw resources into this ImageView's foreground or background, and
 * shows non-raw resources as plain images. switchPlayer builds a player with a worker from
 * HeadBindable. play methods send requests to it as messages, and it reports frames through
 * playerCallback. The callback forwards each frame to mainHandler, which applies it on the main
 * thread as image or background depending on the message code. Start and end events reach
 * animationListener on the main thread. Hiding the view stops playback; reset also releases the
 * player, so the next play call builds a new one.
 */
package uilib.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.tencent.sharpP.AutoDetectViewModel;
import com.tencent.sharpP.CornerAdView;
import com.tencent.sharpP.DataBindable;
import com.tencent.sharpP.HeadBindable;
import com.tencent.sharpP.PerReqViewModel;

public class SharpPImageView extends ImageView
{
	private Handler mainHandler;
	private CornerAdView animationPlayer;
	private PerReqViewModel animationListener;

	public SharpPImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		initHandler(context);

		// Both default to 0 when the attribute is absent; the play methods later treat a density
		// of 0 or less as 320.
		int density = attrs.getAttributeIntValue("com.tencent.qqpimsecure", "density", 0);
		int repeat = attrs.getAttributeIntValue("com.tencent.qqpimsecure", "repeat", 0);

		// 播放资源文件
		String src = attrs.getAttributeValue("com.tencent.qqpimsecure", "src");
		// src is used only when non-empty and resolving to a positive resource id. If its string
		// value contains "raw" it is played as an animation, otherwise shown as a static image.
		if (!TextUtils.isEmpty(src))
		{
			int srcId = attrs.getAttributeResourceValue("com.tencent.qqpimsecure", "src", 0);
			if (srcId > 0)
			{
				// 从raw里面播放
				if (src.indexOf("raw") >= 0)
				{
					playRawResource(srcId, density, repeat);
				}
				else
				{
					setImageResource(srcId);
				}
			}
		}

		// 播放资源文件
		String background = attrs.getAttributeValue("com.tencent.qqpimsecure", "background");
		// The background attribute follows the same rules as src but drives the background instead
		// of the foreground.
		if (!TextUtils.isEmpty(background))
		{
			int backgroundId = attrs.getAttributeResourceValue("com.tencent.qqpimsecure", "background", 0);
			if (backgroundId > 0)
			{
				// 从raw里面播放
				if (background.indexOf("raw") >= 0)
				{
					playRawBackground(backgroundId, density, repeat);
				}
				else
				{
					setBackgroundResource(backgroundId);
				}
			}
		}
	}

	private void initHandler(Context context)
	{
		// Bound to the main looper so frames produced off the UI thread are applied on it. Null or
		// recycled bitmaps are dropped, because drawing a recycled bitmap throws.
		mainHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				Bitmap bmp = (Bitmap) msg.obj;
				if (bmp == null || bmp.isRecycled())
				{
					return;
				}
				// 8193 刷新前景图, 8194 刷新背景图
				switch (msg.what)
				{
					case 8193:
					{
						setImageBitmap(bmp);
						break;
					}
					case 8194:
					{
						setBackgroundDrawable(new BitmapDrawable(getResources(), bmp));
						break;
					}
				}
			}
		};
	}

	/**
	 * Bridges the player back to the view: frames become messages whose what code picks foreground
	 * or background, and start or end events call animationListener on the main thread.
	 */
	private CornerAdView.Callback playerCallback = new CornerAdView.Callback()
	{
		@Override
		public void onFrame(Bitmap bmp, int what)
		{
			if (mainHandler != null)
			{
				// The what code is passed through unchanged, so only 8193 or 8194 lead the handler
				// to apply the frame; any other code is ignored.
				mainHandler.sendMessage(mainHandler.obtainMessage(what, bmp));
			}
		}

		@Override
		public void onPlayStart()
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (animationListener != null)
					{
						animationListener.onPlayStateChanged();
					}
				}
			});
		}

		@Override
		public void onPlayEnd()
		{
			mainHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (animationListener != null)
					{
						animationListener.onPlayStateChanged();
					}
				}
			});
		}
	};

	@Override
	public void setVisibility(int visibility)
	{
		super.setVisibility(visibility);
		// INVISIBLE or GONE stops playback, so frames are not produced for a hidden view.
		if (visibility != View.VISIBLE)
		{
			stopAnimation();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// An exception thrown while drawing is logged instead of propagating, so one bad frame
		// does not crash the UI thread.
		try
		{
			super.onDraw(canvas);
		}
		catch (Exception e)
		{
			Log.e("SharpPImageView", "onDraw Exception.");
			e.printStackTrace();
		}
	}

	public void playRawResource(int resId, int density, int repeat)
	{
		if (resId == 0)
		{
			return;
		}

		if (density <= 0)
		{
			density = 320;
		}

		// Screen dpi divided by the source's density. For example, a 480 dpi screen with density 0
		// falls back to 320, giving 480 / 320 = 1.5.
		float ratio = (float) getResources().getDisplayMetrics().densityDpi / density;

		// 创建播放器
		switchPlayer(CornerAdView.SourceType.RES);

		// Ratio and repeat count are set on the player before the play message is sent.
		animationPlayer.setDensityRatio(ratio);
		animationPlayer.setRepeatCount(repeat);

		// 4101 播放raw资源
		Message msg = animationPlayer.obtainMessage(4101, 8193,
				resId, getResources());
		// 8193 matches the code the main handler uses to refresh the foreground; the resource id
		// and Resources travel in the message for the player to load.
		animationPlayer.sendMessage(msg);
	}

	/**
	 * Same steps as playRawResource, but tags the request with 8194 so frames land in the
	 * background.
	 */
	public void playRawBackground(int resId, int density, int repeat)
	{
		if (resId == 0)
		{
			return;
		}

		if (density <= 0)
		{
			density = 320;
		}

		float ratio = (float) getResources().getDisplayMetrics().densityDpi / density;

		switchPlayer(CornerAdView.SourceType.RES);

		animationPlayer.setDensityRatio(ratio);
		animationPlayer.setRepeatCount(repeat);

		Message msg = animationPlayer.obtainMessage(4101, 8194,
				resId, getResources());
		animationPlayer.sendMessage(msg);
	}

	/**
	 * Always stops the current player first, then reuses it when its source type matches;
	 * otherwise a new player bound to playerCallback replaces it. Only RES and FILE create a
	 * player. Synchronized so concurrent play calls cannot both build one.
	 */
	private synchronized void switchPlayer(CornerAdView.SourceType type)
	{
		if (animationPlayer != null)
		{
			animationPlayer.stop();
		}

		if (animationPlayer == null || animationPlayer.getSourceType() != type)
		{
			if (type == CornerAdView.SourceType.RES)
			{
				animationPlayer = new DataBindable(getContext(), HeadBindable.getInstance().getWorker(),
						playerCallback);
			}
			else if (type == CornerAdView.SourceType.FILE)
			{
				animationPlayer = new AutoDetectViewModel(getContext(), HeadBindable.getInstance().getWorker(),
						playerCallback);
			}
		}
	}

	/**
	 * 停止所有动画
	 */
	public void stopAnimation()
	{
		Log.d("SharpPImageView", "stopAnimation");
		if (animationPlayer != null)
		{
			animationPlayer.stop();
		}
	}

	/**
	 * 重置
	 */
	public void reset()
	{
		// 停止动画
		setImageBitmap(null);
		setBackgroundDrawable(null);
		stopAnimation();
		// Releasing and nulling the player makes the next play call go through switchPlayer and
		// create a fresh one.
		if (animationPlayer != null)
		{
			animationPlayer.release();
			animationPlayer = null;
		}
	}
}
