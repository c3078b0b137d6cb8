/*
 * A LinearLayout that plays a queue of strings as falling text across five TextViews. Each slot
 * takes the head of the queue and flies it down while fading and shrinking over 1500 ms.
 * appendTexts fills the queue and, when the queue was empty, starts handler messages 1 to 5,
 * staggered 300 ms apart; each slot then reschedules itself 1500 ms later. Message 6 sets
 * readyToFinish once the queue is empty, and finishing also needs setIsDataOperateDone(true). Then
 * stopAnimations clears everything and the observer gets notifyAnimationMsg(null). The Handler is
 * created without a Looper, so it uses the constructing thread's looper.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;
import ui.sync.AnimationMsgListener;

import java.util.ArrayList;
import java.util.List;

public class MeteorAnimation extends LinearLayout
{
    
    /**
     * Strings shown since the last reset; once data is done, more than 10 ends the run early.
     */
    private int shownCount;
    /**
     * FIFO queue consumed from index 0. appendTexts stops adding once size exceeds 80, so it holds
     * at most 81.
     */
    private List<String> texts;

    /**
     * Scale pivot for each of the five slots as x and y fractions of the parent, indexed by slot
     * position.
     */
    private float[][] offsets = new float[][]{
            {(float) 0.5, (float) 1.0},
            {(float) 0.1, (float) 1.0},
            {(float) -0.4, (float) 1.0},
            {(float) 0.4, (float) 0.9},
            {(float) -0.35, (float) 0.9},
    };

    private AnimationMsgListener observer;

    private Context context = null;

    private View container = null;

    private TextView[] textViews = null;
    
    /**
     * Set by the caller when no more texts will come; one of the two flags checkFinished requires.
     */
    private boolean dataDone = false;
    /**
     * Set by message 6 when the queue is empty at that moment.
     */
    private boolean readyToFinish = false;
                
    public MeteorAnimation(Context context)
    {
        super(context);
        this.context = context;
        initViews();
    }

    public MeteorAnimation(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initViews();
    }
    
    /**
     * Finishes at once if message 6 has already found the queue empty.
     */
    public void setIsDataOperateDone(boolean isDone) {
    	this.dataDone = isDone;
    	checkFinished();
    }
                
    public void appendTexts(List<String> dataList) {
        if (texts == null) {
        	texts = new ArrayList<String>();
        }

        // Captured before adding, so only an empty-to-non-empty change restarts the slots; texts
        // appended to a non-empty queue are picked up by the running chain.
        boolean isEmpty = false;
        if (texts.size() == 0) {
        	isEmpty = true;
        }

        for (String data : dataList) {
        	if (texts.size() > 80) {
        		break;
        	}
            texts.add(data);
        }

        if (isEmpty) {
            readyToFinish = false;
            scheduleAnimations();
        }

    }

    /**
     * Clears the queue and all counters.
     */
    public void reset() {
        clearTexts();
        shownCount = 0;
        dataDone = false;
        readyToFinish = false;
    }
                
    public void clearTexts() {
        if (texts != null) {
            texts.clear();
        }
    }

    private void scheduleAnimations() {
    	// Drops pending slot messages so a restart does not run two chains per slot; message 6 is
    	// left alone.
    	handler.removeMessages(1);
    	handler.removeMessages(2);
    	handler.removeMessages(3);
    	handler.removeMessages(4);
    	handler.removeMessages(5);
        container.setVisibility(VISIBLE);
    	// Slots start at 0, 300, 600, 900 and 1200 ms.
    	handler.sendEmptyMessage(1);
    	handler.sendEmptyMessageDelayed(2, 300);
    	handler.sendEmptyMessageDelayed(3, 600);
    	handler.sendEmptyMessageDelayed(4, 900);
    	handler.sendEmptyMessageDelayed(5, 1200);

    	// With nothing to show, message 6 still arrives after 1500 ms so the finish check runs.
    	if (texts == null || texts.size() == 0) {
    		handler.sendEmptyMessageDelayed(6, 1500);
    	}
    }
    
    public void stopAnimations() {
        if (texts != null) {
            texts.clear();
        }
        // Clears each slot's text, hides it and cancels its animation before hiding the container.
        for (TextView v : textViews)
        {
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

    private void initViews()
    {
        try
        {
            // Inflated without a parent and then added with wrap-content params; findViewById on
            // this layout then finds tv1 to tv5 inside it.
            container = LayoutInflater.from(context).inflate(R.layout.meteor_animate, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            addView(container, lp);
            if (container == null)
            {
                return;
            }
            TextView tv1 = null;
            TextView tv2 = null;
            TextView tv3 = null;
            TextView tv4 = null;
            TextView tv5 = null;
            textViews = new TextView[5];
            tv1 = (TextView) findViewById(R.id.tv1);
            textViews[0] = tv1;
            tv2 = (TextView) findViewById(R.id.tv2);
            textViews[1] = tv2;
            tv3 = (TextView) findViewById(R.id.tv3);
            textViews[2] = tv3;
            tv4 = (TextView) findViewById(R.id.tv4);
            textViews[3] = tv4;
            tv5 = (TextView) findViewById(R.id.tv5);
            textViews[4] = tv5;
            
        } catch (Exception ex)
        {
            FileLog.logError("MeteorAnimation", "initUI:" + ex.toString());
        }
    }

    private void checkFinished() {
    	// Both the caller's done flag and an empty queue are needed.
    	if (!dataDone || !readyToFinish) {
    		return;
    	}

    	// Flags are cleared before finishing, so a later message 6 cannot finish a second time.
    	readyToFinish = false;
    	dataDone = false;

    	finishAnimation();

    }

    private void finishAnimation() {
        stopAnimations();

        if (observer != null) {
        	observer.notifyAnimationMsg(null);
        }
    }

    /**
     * Message n (1 to 5) animates slot n-1 and schedules message n again.
     */
    private Handler handler = new Handler(){
    	
    	@Override
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case 1:
    			animateTextView(0, 1);
    			break;
    		case 2:
    			animateTextView(1, 2);
    			break;
    		case 3:
    			animateTextView(2, 3);
    			break;
    		case 4:
    			animateTextView(3, 4);
    			break;
    		case 5:
    			animateTextView(4, 5);
    			break;
    		case 6:
    			// Recomputed at delivery, so texts appended meanwhile cancel the pending finish.
    			readyToFinish = texts == null || texts.size() == 0;
    			checkFinished();
    			break;
    		}
    	}

    };

    private void animateTextView(int position, int nextMsg) {
    	final TextView v = textViews[position];
    	// An empty queue ends this slot's chain without rescheduling; appendTexts restarts all
    	// slots on the next empty-to-non-empty change.
    	if (texts == null || texts.size() == 0) {
    		return;
    	}

    	v.setText(texts.get(0));
    	v.setVisibility(View.VISIBLE);
    	texts.remove(0);
    	shownCount++;

    	// Slots 0 and 1 drift 100 px right while falling 150 px; slots 2 to 4 fall straight down.
    	TranslateAnimation trans = new TranslateAnimation(0, position > 1 ? 0 : 100, 0, 150);
    	trans.setFillAfter(true);
    	trans.setDuration(1500);

    	AlphaAnimation alpha = new AlphaAnimation(1,(float)0.2);
    	alpha.setFillAfter(true);
    	alpha.setDuration(1500);

    	// Shrinks to 20% about a pivot given as fractions of the parent from offsets for this
    	// slot.
    	ScaleAnimation  scale = new ScaleAnimation(1, (float) 0.2, 1, (float) 0.2, ScaleAnimation.RELATIVE_TO_PARENT, offsets[position][0], ScaleAnimation.RELATIVE_TO_PARENT, offsets[position][1]); 
    	scale.setFillAfter(true);
    	scale.setDuration(1500);

    	AnimationSet set = new AnimationSet(true);
    	set.setDuration(1500);
    	set.addAnimation(trans);
    	set.addAnimation(alpha);
    	set.addAnimation(scale);

    	// After data is done, once more than 10 strings have been shown or the queue is empty, the
    	// rest is discarded. Message 6 is then queued for when this text's 1500 ms animation ends.
    	// Example: the 11th string is shown with 30 left; all 30 are cleared.
    	if (dataDone) {
    		if (shownCount > 10 || texts.size() == 0) {
    			texts.clear();
    			handler.sendEmptyMessageDelayed(6, 1500);
    		}
    	} else {
    		// While data may still come, the finish check is queued only when the queue runs dry.
    		if (texts.size() == 0) {
    			handler.sendEmptyMessageDelayed(6, 1500);
    		}
    	}

    	set.setAnimationListener(new Animation.AnimationListener() {

    		@Override
    		public void onAnimationStart(Animation animation) {
    		}

    		@Override
    		public void onAnimationRepeat(Animation animation) {
    		}

    		@Override
    		public void onAnimationEnd(Animation animation) {
    			// Blanks and hides the slot when its flight ends, ready for its next string.
    			v.setText("");
    			v.setVisibility(View.INVISIBLE);
    		}
    	});

    	v.startAnimation(set);

    	// The same slot fires again 1500 ms later, just as this animation ends.
    	handler.sendEmptyMessageDelayed(nextMsg, 1500);
    }
    
    public void setObsv(AnimationMsgListener obsv)
    {
        this.observer = obsv;
    }

}
