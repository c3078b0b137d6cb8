/*
 * ScrollView that can refuse touch scrolling through setCanScroll, tracks whether a fling is in
 * progress, and detects when scrolling has settled. When a listener is set, each scroll change
 * restarts a 200 ms delayed message, so the message only arrives after 200 ms with no further
 * change. The handler holds the view through a weak reference and reads its listener when the
 * message arrives.
 */
package com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.component;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import java.lang.ref.WeakReference;

public class ObservableScrollView extends ScrollView {
	private static final String tag = ObservableScrollView.class.getSimpleName();
	
	private ScrollViewListener scrollViewListener = null;
	private boolean canScroll = true;
	private int lastAction = MotionEvent.ACTION_UP;
	
	public void setCanScroll(boolean canScroll) {
		this.canScroll = canScroll;
	}

	private boolean flinging;
	private ScrollHandler handler = null;
	
	public ObservableScrollView(Context context) {
		super(context);
		handler = new ScrollHandler(this);
	}

	public ObservableScrollView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		handler = new ScrollHandler(this);
	}

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new ScrollHandler(this);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = false;
		// When scrolling is disabled, the event is swallowed: false is returned and ScrollView
		// never sees it.
		if (canScroll) {
			lastAction = ev.getAction();
			// Any action other than ACTION_UP, including DOWN and MOVE, clears the fling flag;
			// only fling sets it again.
			if (lastAction != MotionEvent.ACTION_UP) {
				flinging = false;
			}
			result = super.onTouchEvent(ev);
		}
		return result;
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(scrollViewListener != null){
			//等待200ms,scroll没有发生变化的话，认为滑动停止.
			handler.removeMessages(ScrollHandler.MSG_SCROLLVIEW_FINISHED);
			handler.sendMessageDelayed(handler.obtainMessage(ScrollHandler.MSG_SCROLLVIEW_FINISHED), 200);
		}
	}
	
	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
		flinging = true;
	}

	private static final class ScrollHandler extends Handler{
		/**
		 * The weak reference lets the view be collected while a delayed message is still queued;
		 * handleMessage then finds null and does nothing.
		 */
		private WeakReference<ObservableScrollView>viewRef;
		private static final int MSG_SCROLLVIEW_FINISHED = 1;
		public ScrollHandler(ObservableScrollView view){
			viewRef = new WeakReference<ObservableScrollView>(view);
		}
		@Override
		public void handleMessage(Message msg) {
			ObservableScrollView scrollView = viewRef.get();
			if(scrollView != null){
				switch(msg.what){
					case MSG_SCROLLVIEW_FINISHED:
						if(scrollView.scrollViewListener != null){
							ScrollViewListener listener = scrollView.scrollViewListener;
						}
						break;
				}
			}
		}
	}
}
