/*
 * Stacks four 250dp DrawCircle views in shades of blue and grows each one from nothing with a
 * scale animation about its centre, giving a ripple. The constructor builds the circles and their
 * animations, but only the outer and middle circles join the layout at that point. startWaves
 * starts those two, and a message chain on messageHandler adds and starts the inner circle 100ms
 * later and the latest circle 100ms after that. Each animation lasts 800ms and keeps its final
 * scale.
 */
package com.tencent.belnonor.apps.dataprotectionguide;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

import common.display.ScreenUtil;

public class WavesAnim extends FrameLayout {
	private DrawCircle innerCircle;// 蓝色层
	private DrawCircle middleCircle;// 中间层
	private DrawCircle outerCircle;// 最外层

	private DrawCircle lateCircle; // 最新的一个

	private Animation outerAnimation;
	private Animation middleAnimation;

	private Animation innerAnimation;
	private Animation lateAnimation;

	private Context context;

	/**
	 * This handler is bound to the looper of the thread that constructs the view. Message 2
	 * restarts the middle circle's scale from zero, adds the inner circle and queues message 4;
	 * message 4 adds the latest circle on top. ViewGroup.addView throws for a child that already
	 * has a parent, so this chain can run only once per instance.
	 */
	private Handler messageHandler = new Handler()  {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
			case 2:
				middleAnimation.start();

				addView(WavesAnim.this.innerCircle);
				innerAnimation.start();
				Message go4Msg = new Message();
				go4Msg.what = 4;
				messageHandler.sendMessageDelayed(go4Msg, 100);
				break;
			case 4:
				addView(WavesAnim.this.lateCircle);
				WavesAnim.this.lateAnimation.start();
				break;
			}
		}
	};


	public WavesAnim(Context context) {
		this(context, null);
	}
	/**
	 * Returns 0 at input 0 and about 2.28 at input 1, so the scale ends well past its factor; the
	 * outer circle, with factor 2.5, finishes near 5.7 times its size.
	 */
	private Interpolator sineInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float input) {
			return (float) (Math.sin(1.0078539816339744 * input) * Math.cos(input)) * 5f;
		}
	};

	/**
	 * Returns 0 at input 0 and about 2.25 at input 1; with factor 2.7, the middle circle ends near
	 * 6.1 times its size.
	 */
	private Interpolator cosineInterpolator = new Interpolator() {
		@Override
		public float getInterpolation(float input) {
            return (float) (Math.cos(1.0078539816339744 * input) * Math.sin(input)) * 5f;
		}
	};
	public WavesAnim(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initCircles();
		setupAnimations();
	}

	private void initCircles() {
		outerCircle = new DrawCircle(context,0xFF227BE8);
		outerCircle.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dpToPx(250.0F), ScreenUtil.dpToPx(250.0F)));
		this.addView(outerCircle);

		middleCircle =  new DrawCircle(context,0xFF3885E3);
		invalidate();
		middleCircle.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dpToPx(250.0F), ScreenUtil.dpToPx(250.0F)));
		this.addView(middleCircle);

		innerCircle = new DrawCircle(context,0xFF4290EF);
		invalidate();
		innerCircle.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dpToPx(250.0F),
				ScreenUtil.dpToPx(250.0F)));

		lateCircle = new DrawCircle(context,0xFF3885E3);
		invalidate();
		lateCircle.setLayoutParams(new ViewGroup.LayoutParams(ScreenUtil.dpToPx(250.0F),
				ScreenUtil.dpToPx(250.0F)));

	}

	private Animation createAnimation(int duration, Interpolator interpolator, float factor) {
		// Scales x and y together from 0 to factor about the view's centre; fill-after keeps the
		// last frame once the run ends.
		Animation animation = new ScaleAnimation(0f, factor, 0f, factor,  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(duration);
		animation.setInterpolator(interpolator);
		animation.setFillAfter(true);
		return animation;
	}

	public void setupAnimations() {
		int duration = 800;
		// outer
		outerAnimation = createAnimation(duration, sineInterpolator,2.5f);
		outerCircle.setAnimation(outerAnimation);
		middleAnimation = createAnimation(duration, cosineInterpolator,2.7f);
		middleCircle.setAnimation(middleAnimation);
		innerAnimation = createAnimation(duration, cosineInterpolator,2.0f);
		innerCircle.setAnimation(innerAnimation);
		lateAnimation = createAnimation(duration, cosineInterpolator,2.2f);
		lateCircle.setAnimation(lateAnimation);
	}

	/**
	 * start the wave animation waves.
	 */
	public void startWaves() {
		outerCircle.startAnimation(outerAnimation);
		middleCircle.startAnimation(middleAnimation);
		Message go2Msg = new Message();
		go2Msg.what = 2;
		messageHandler.sendMessageDelayed(go2Msg,100);

	}

}
