/*
 * Pull-to-refresh container whose refreshable view is a vertical ScrollView, with pull readiness
 * read from its scroll position. From API 9 on it uses InnerScrollView, which forwards every
 * overScrollBy call to OverScrollHelper; below that it uses ObservableScrollView wired to
 * scrollViewListener.
 */
package com.tencent.qqpim.apps.softbox.functionmodule.historyandrecommend.ui.component;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.tencent.qqpim.R;

public class PullToRefreshScrollView extends PullToRefreshBase {
	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public final int getPullMode() {
		return PullToRefreshBase.Orientation.VERTICAL;
	}

	@Override
	protected final boolean isReadyForPullStart() {
		// Ready to pull from the start only when the view is scrolled exactly to the top.
		return ((ScrollView) refreshableView).getScrollY() == 0;
	}

	@Override
	protected final boolean isReadyForPullEnd() {
		View scrollViewChild = ((ScrollView) refreshableView).getChildAt(0);
		if (null != scrollViewChild) {
			// Example: with a 1000-tall child and this container 600 tall, the view is ready once
			// scrollY reaches 400. Without a child it is never ready.
			return ((ScrollView) refreshableView).getScrollY() >= (scrollViewChild.getHeight() - getHeight());
		}
		return false;
	}

	@Override
	protected final View createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView;
		// overScrollBy, which InnerScrollView overrides, is available from API 9.
		if (Build.VERSION.SDK_INT >= 9) {
			scrollView = new InnerScrollView(context, attrs);
		} else {
			ObservableScrollView observableScrollView = new ObservableScrollView(context, attrs);
			observableScrollView.setScrollViewListener(scrollViewListener);
			scrollView = observableScrollView;
		}
		scrollView.setId(R.id.scrollview);
		return scrollView;
	}

	@TargetApi(9)
	final class InnerScrollView extends ScrollView {
		
		public InnerScrollView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected final boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
				int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
			boolean returnValue = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
					maxOverScrollX, maxOverScrollY, isTouchEvent);
			// The super result is returned unchanged; the helper also gets the scroll range,
			// recomputed on each call.
			OverScrollHelper.onOverScroll(PullToRefreshScrollView.this, deltaX, scrollX, deltaY, scrollY,
					getScrollRange(), isTouchEvent);
			return returnValue;
		}

		private int getScrollRange() {
			int scrollRange = 0;
			if (getChildCount() > 0) {
				View child = getChildAt(0);
				// The range is the child height minus the padded viewport, floored at 0: a child
				// 800 tall in a view 600 tall with 20 top and 20 bottom padding gives 800 - 560 =
				// 240.
				scrollRange = Math.max(0, child.getHeight() - (getHeight() - getPaddingBottom() - getPaddingTop()));
			}
			return scrollRange;
		}
		
		@Override
		protected final void onScrollChanged(int l,int t, int oldl, int oldt){
			super.onScrollChanged(l, t, oldl, oldt);
		}

	}
}
