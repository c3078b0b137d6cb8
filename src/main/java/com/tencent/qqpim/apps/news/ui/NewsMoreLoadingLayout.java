/*
 * Footer view for a pull-to-refresh list that shows a prompt for moving on to the next article,
 * with that article's title in a subtitle line. The constructor inflates the layout into itself,
 * finds the inner content row and the subtitle, pins the row to one edge according to the mode,
 * and stores default labels. Callers then fill in the title with setNextTitle. The state callbacks
 * from the base class (pull, refreshing, release, reset) have empty bodies, so the footer's look
 * does not change during a pull.
 */
package com.tencent.qqpim.apps.news.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.ui.pulltorefresh.LoadingLayoutBase;
import com.tencent.qqpim.ui.pulltorefresh.PullToRefreshBase;

public class NewsMoreLoadingLayout extends LoadingLayoutBase {

	/**
	 * 内容栏
	 */
	private LinearLayout innerLayout;
	
	/**
	 * 下一篇文章的标题
	 */
	private TextView subTextView;
	

	private CharSequence pullLabel;

	private CharSequence refreshingLabel;

	private CharSequence releaseLabel;
	
	private CharSequence emptyLabel;

	public NewsMoreLoadingLayout(Context context) {
		// Defaults to the end-of-list mode, which is the only mode that aligns the content to TOP.
		this(context, PullToRefreshBase.Mode.PULL_FROM_END);
	}

	public NewsMoreLoadingLayout(Context context, PullToRefreshBase.Mode mode) {
		super(context);

		LayoutInflater.from(context).inflate(R.layout.news_more_loadinglayout, this);

		innerLayout = (LinearLayout) findViewById(R.id.fl_inner);
		subTextView = (TextView) innerLayout.findViewById(R.id.subText);
		
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) innerLayout.getLayoutParams();

		// When pulled from the end, the row sits at the top of the frame so it stays next to the
		// list as the footer grows. Any other mode puts it at the bottom.
		lp.gravity = mode == PullToRefreshBase.Mode.PULL_FROM_END ? Gravity.TOP : Gravity.BOTTOM;


		// The default labels prompt the user to pull up, then wait, then release to enter the next
		// article.
		pullLabel = "上拉进入下一篇";
		refreshingLabel = "正在进入下一篇";
		releaseLabel = "松开进入下一篇";
		emptyLabel = "";

		reset();
	}
	
	public void setNextTitle(String title){
		subTextView.setText(title);
	}

	@Override
	public final int getContentSize() {
		// Reports the row's laid-out height, so this is 0 before the first layout pass.
		return innerLayout.getHeight();
	}

	@Override
	public final void onPull(float scale) {
	}

	@Override
	public final void pullToRefresh() {
	}

	@Override
	public final void refreshing() {
	}

	@Override
	public final void releaseToRefresh() {
	}

	@Override
	public final void reset() {
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
	}

	@Override
	public void setTextTypeface(Typeface tf) {
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {

	}

}
