/*
 * Shows a queue of strings as falling, fading, shrinking text in five slots. startAnimations posts
 * messages 1 to 5, 300 ms apart, to a handler built with this view. showText takes a slot index
 * and a message, moves the queue head into that slot and re-sends the message after 1.5 s. Message
 * 6 follows once the queue runs dry, or once more than ten texts have shown after the data is
 * done. The run finishes only when dataDone and the package-visible finishPending are both true;
 * the views are then cleared and the observer is told.
 */
package com.tencent.qqpim.UI.components;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.wscl.wslib.platform.Logger;

import java.util.ArrayList;
import java.util.List;

public class MeteorAnimation extends LinearLayout {	
	private Context context = null;
	private com.tencent.qqpim.wxapi.AnimationObserver observer;
	
	private int shownCount;
	private List texts;
	/**
	 * Pivot for each slot, as fractions of the parent's width and height, about which showText
	 * shrinks that slot's text.
	 */
	private float[][] offsets = new float[][]{
			{0.5f, 1.0f}, {0.1f, 1.0f}, {-0.4f, 1.0f},
			{0.4f, 0.9f}, {-0.35f, 0.9f}
	};
	private View container = null;	
	private TextView[] textViews = null;
	private boolean dataDone = false;
	
	/**
	 * Package-visible; checkFinish ends the run only once this and dataDone are both true.
	 */
	boolean finishPending = false;
	
	private Handler handler = new MeteorHandler(this);
	
	public MeteorAnimation(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public MeteorAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	
	public void setIsDataOperateDone(boolean b) {
		dataDone = b;
		checkFinish();
	}
	
	public void appendTexts(List texts) {
		if (this.texts == null) {
			this.texts = new ArrayList();
		}
		// A new cycle starts only when the queue was empty; otherwise the running cycle keeps
		// consuming the queue.
		boolean needShow = this.texts.size() == 0;
		for (Object s : texts) {
			// The cap is checked before each add, so the queue tops out at 81: at 80, one more is
			// added and then the loop stops. Each element is cast to String.
			if (this.texts.size() > 80) {
				break;
			}
			this.texts.add((String) s);
		}
		
		if (needShow) {
			finishPending = false;
			startAnimations();
		}
	}
	
	/**
	 * Leaves pending handler messages in place; only stopAnimations removes them.
	 */
	public void reset() {
		clearTexts();
		shownCount = 0;
		dataDone = false;
		finishPending = false;
	}
	
	public void clearTexts() {
		if (texts != null) {
			texts.clear();
		}
	}
	
	private void startAnimations() {
		// Drops any pending slot messages so that a restart does not double the timers.
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		handler.removeMessages(4);
		handler.removeMessages(5);
		container.setVisibility(VISIBLE);
		handler.sendEmptyMessage(1);
		handler.sendEmptyMessageDelayed(2, 300);
		handler.sendEmptyMessageDelayed(3, 600);
		handler.sendEmptyMessageDelayed(4, 900);
		handler.sendEmptyMessageDelayed(5, 1200);
		// With nothing queued, message 6 follows after 1.5 s.
		if (texts == null || texts.size() == 0) {
			handler.sendEmptyMessageDelayed(6, 1500);
		}
	}
	
	public void stopAnimations() {
		if (texts != null) {
			texts.clear();
		}
		for (TextView v : textViews) {
			v.setText("");
			v.setVisibility(View.INVISIBLE);
			v.clearAnimation();
		}
		container.setVisibility(View.GONE);
		handler.removeMessages(6);
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(3);
		handler.removeMessages(4);
		handler.removeMessages(5);
	}
	
	private void initViews() {
		try {
			container = LayoutInflater.from(context).inflate(R.layout.meteor_animate, null);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			addView(container, lp);
			
			if (container != null) {
				textViews = new TextView[5];
				textViews[0] = (TextView) findViewById(R.id.tv1);
				textViews[1] = (TextView) findViewById(R.id.tv2);
				textViews[2] = (TextView) findViewById(R.id.tv3);
				textViews[3] = (TextView) findViewById(R.id.tv4);
				textViews[4] = (TextView) findViewById(R.id.tv5);
			}
		} catch (Exception e) {
			Logger.e("MeteorAnimation",  "initUI:" + e.toString());
		}
	}
	
	final void checkFinish() {
		if (dataDone && finishPending) {
			finishPending = false;
			dataDone = false;
			finishAndNotify();
		}
	}
	
	private void finishAndNotify() {
		stopAnimations();
		if (observer != null) {
			observer.onFinished(null);
		}
	}
	
	final void showText(int which, int message) {
		TextView text = textViews[which];
		// With an empty queue the slot shows nothing and does not re-send its message, so it drops
		// out of the cycle.
		if (texts == null || texts.size() == 0) {
			return;
		}
		text.setText((String)texts.get(0));
		text.setVisibility(View.VISIBLE);
		texts.remove(0);
		shownCount++;
		
		// Slots 0 and 1 also drift 100 px to the right; every slot falls 150 px.
		TranslateAnimation anim = new TranslateAnimation(0, which > 1 ? 0 : 100, 0, 150.0f);
		anim.setFillAfter(true);
		anim.setDuration(1500);
		
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.2f);
		alpha.setFillAfter(true);
		alpha.setDuration(1500);
		
		ScaleAnimation scale = new ScaleAnimation(1.0f, 0.2f, 1.0f, 0.2f, 
				ScaleAnimation.RELATIVE_TO_PARENT, offsets[which][0], 
				ScaleAnimation.RELATIVE_TO_PARENT, offsets[which][1]);
		scale.setFillAfter(true);
		scale.setDuration(1500);
		
		AnimationSet set = new AnimationSet(true);
		set.setDuration(1500);
		set.addAnimation(anim);
		set.addAnimation(alpha);
		set.addAnimation(scale);
		// After the data is done, the rest of the queue is dropped once more than ten texts have
		// shown or none remain; for example, the eleventh text shown discards the queue.
		if (dataDone) {
			if (shownCount > 10 || texts.size() == 0) {
				texts.clear();
				handler.sendEmptyMessageDelayed(6, 1500);
			}
		} else {
			if (texts.size() == 0) {
				handler.sendEmptyMessageDelayed(6, 1500);
			}
		}
		set.setAnimationListener(new MeteorAnimationListener(this, text));
		text.startAnimation(set);
		// Re-sends this slot's own message, timed to match the 1.5 s animation.
		handler.sendEmptyMessageDelayed(message, 1500);
	}
	
	public void setObsv(com.tencent.qqpim.wxapi.AnimationObserver o) {
		observer = o;
	}
}
