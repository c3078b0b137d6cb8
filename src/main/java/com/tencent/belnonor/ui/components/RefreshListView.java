/*
 * Adds pull-to-refresh to a ListView. An inflated header view is added as the first list header,
 * which cannot be selected, and a negative top padding equal to its measured height hides it.
 * Touch events drive four states (normal, pull, release, loading), but only while a
 * RefreshListener is set. Dragging down from the top reveals the header by half the finger
 * distance, and passing the header height switches to release. Lifting the finger in release shows
 * the progress bar and calls OnRefresh. The view stays in loading until the caller invokes
 * resetHeader. onScroll tracks the first visible row, so a pull can start only at the top.
 */
package com.tencent.belnonor.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.belnonor.R;
import com.tencent.wscl.wslib.platform.FileLog;
import prefs.SharedPrefsSettings;

import java.text.SimpleDateFormat;
import java.util.Date;

public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
	private View headerView;
	private LinearLayout headerContent;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView lastUpdatedText;
	private TextView tipsText;

	private int headerWidth;
	private int headerHeight;

	/**
	 * True from the start of a pull at the top until the finger lifts.
	 */
	private boolean isPulling = false;
	/**
	 * Finger Y where the pull started; half of the distance from it becomes the header offset.
	 */
	private int pullStartY = 0;
	/**
	 * Updated by onScroll; it stays -1 until the first scroll callback, and a pull can start only
	 * when it is 0.
	 */
	private int firstVisibleItem = -1;
	private int currentY = 0;

	/**
	 * One of the IListViewState values, 0 (normal) by default; only setState writes it.
	 */
	private int state;

	private RefreshListener refreshListener;
	private RotateAnimation flipUpAnimation;
	private RotateAnimation flipDownAnimation;

	/**
	 * Set when a drag moves back from release to pull, so setState plays the flip-down animation;
	 * cleared on touch up.
	 */
	private boolean arrowRotated = false;

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public interface RefreshListener {
		/**
		 * Called from the touch handling, on the thread that delivers touch events, when a
		 * release-state drag is lifted.
		 */
		public void OnRefresh();
	}

	/**
	 * 下拉刷新头部的状态
	 */
	private interface IListViewState {
		int LVS_NORMAL = 0;
		int LVS_PULL_REFRESH = 1;
		int LVS_RELEASE_REFRESH = 2;
		int LVS_LOADING = 3;
	}

	public void setOnRefreshListener(RefreshListener listener) {
		refreshListener = listener;
	}

	private void notifyRefresh() {
		if (refreshListener != null) {
			refreshListener.OnRefresh();
		}
	}

	/**
	 * Leaves the loading state; until this runs, moves and lifts are ignored and the header stays
	 * open.
	 */
	public void resetHeader() {
		headerContent.setPadding(0, 0, 0, 0);
		headerView.setPadding(0, -1 * headerHeight, 0, 0);

		// If nothing is stored under that key, the current time is shown.
		long lastUpdate = SharedPrefsSettings.getInstance().getLong("TIMEMACHINE_LAST_UPDATE", System.currentTimeMillis());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		lastUpdatedText.setText(this.getContext().getString(R.string.list_header_refresh_last_update,
				formatter.format(new Date(lastUpdate))));
		// Normal only resets the arrow; the progress bar and tips text keep their loading look
		// until the next pull state sets them.
		setState(IListViewState.LVS_NORMAL);
	}

	private void initView(Context context) {
		initHeaderView(context);
		// The list listens to itself; replacing this listener stops firstVisibleItem updates, and
		// then no pull can start.
		this.setOnScrollListener(this);
	}

	private void initHeaderView(Context context) {
		// Inflated without a parent, so it has no layout params yet; measureView supplies them.
		headerView = LayoutInflater.from(context).inflate(R.layout.pulldown_refresh_list_header_view, null);
		headerContent = (LinearLayout) headerView.findViewById(R.id.refresh_listview_header_content);
		arrowImage = (ImageView) headerView.findViewById(R.id.head_arrowImageView);
		arrowImage.setMinimumWidth(60);
		progressBar = (ProgressBar) headerView.findViewById(R.id.head_progressBar);
		tipsText = (TextView) headerView.findViewById(R.id.head_tipsTextView);
		lastUpdatedText = (TextView) headerView.findViewById(R.id.head_lastUpdatedTextView);

		// Measured before it is attached, because the negative padding that hides it needs its
		// height.
		measureView(headerView);
		headerHeight = headerView.getMeasuredHeight();
		headerWidth = headerView.getMeasuredWidth();

		headerView.setPadding(0, -1 * headerHeight, 0, 0);
		headerContent.setPadding(0, 0, 0, 0);

		headerView.invalidate();

		this.addHeaderView(headerView, null, false);

		// Turns 180° about the arrow's centre in 250 ms, and fillAfter keeps it pointing up after
		// the turn; flipDownAnimation turns it back in 200 ms.
		flipUpAnimation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipUpAnimation.setInterpolator(new LinearInterpolator());
		flipUpAnimation.setDuration(250);
		flipUpAnimation.setFillAfter(true);

		flipDownAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipDownAnimation.setInterpolator(new LinearInterpolator());
		flipDownAnimation.setDuration(200);
		flipDownAnimation.setFillAfter(true);

	}

	/**
	 * The width spec comes from an empty parent spec, so the width is not bounded. The height is
	 * exact only for a positive params height; otherwise it is unspecified, so the header takes
	 * the height of its content.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The view itself gets AbsListView.LayoutParams, the type used by list children; the
			// local p only feeds the specs below.
			child.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		int matchParentWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height;
		int childHeightSpec;
		if (height > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		child.measure(matchParentWidthSpec, childHeightSpec);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem = firstVisibleItem;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				onTouchDown(event);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				onTouchUp(event);
				break;
			case MotionEvent.ACTION_MOVE:
				onTouchMove(event);
			default:
				break;
			}
		}
		// Always passed on to the list, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(event);
	}

	private void onTouchDown(MotionEvent event) {
		// Starts a pull only when the first row is visible; if the list is not at the top yet,
		// onTouchMove can start it later.
		if (!isPulling && firstVisibleItem == 0) {
			pullStartY = (int) event.getY();
			isPulling = true;
		}
	}

	private void onTouchMove(MotionEvent event) {
		currentY = (int) event.getY();
		// Also starts a pull during a move, for drags that begin lower in the list and reach the
		// top.
		if (!isPulling && firstVisibleItem == 0) {
			pullStartY = (int) event.getY();
			isPulling = true;
		}
		if (isPulling && state != IListViewState.LVS_LOADING) {
			// Halved finger distance. Example: with an 80 px header, a 200 px drag gives offset
			// 100 and top padding 20, and 100 > 80 moves to release.
			int offset = (currentY - pullStartY) / 2;
			switch (state) {
			case IListViewState.LVS_NORMAL:
				// canScrollVertically(-1) is false only when the list cannot scroll further up, so
				// a downward drag in the middle of the list does not open the header.
				if (offset > 0 && !this.canScrollVertically(-1)) {
					headerView.setPadding(0, offset - headerHeight, 0, 0);
					headerContent.setPadding(0, 0, 0, 0);
					setState(IListViewState.LVS_PULL_REFRESH);
				}
				break;
			case IListViewState.LVS_PULL_REFRESH:
				// Keeps the first row selected so the list does not scroll while the header is
				// pulled.
				setSelection(0);
				headerView.setPadding(0, offset - headerHeight, 0, 0);
				headerContent.setPadding(0, 0, 0, 0);
				if (offset < 0) {
					setState(IListViewState.LVS_NORMAL);
				} else if (offset > headerHeight) {
					setState(IListViewState.LVS_RELEASE_REFRESH);
				}
				break;
			case IListViewState.LVS_RELEASE_REFRESH:
				setSelection(0);
				// In release only the inner content is padded, pushing the header's contents
				// further down; the header's own padding keeps its last value from the pull state.
				headerContent.setPadding(0, offset - headerHeight, 0, 0);
				// Moving back inside 0..headerHeight returns to pull and plays the flip-down
				// animation; moving above the start point goes back to normal.
				if (offset >= 0 && offset <= headerHeight) {
					arrowRotated = true;
					setState(IListViewState.LVS_PULL_REFRESH);
				} else if (offset < 0) {
					setState(IListViewState.LVS_NORMAL);
				}
				break;
			default:
				break;
			}
		}
	}

	private void onTouchUp(MotionEvent event) {
		// Clearing these here means the next gesture must start a new pull.
		isPulling = false;
		arrowRotated = false;
		if (state == IListViewState.LVS_LOADING) {
			return;
		}
		switch (state) {
		case IListViewState.LVS_PULL_REFRESH:
			headerView.setPadding(0, -1 * headerHeight, 0, 0);
			headerContent.setPadding(0, 0, 0, 0);
			setState(IListViewState.LVS_NORMAL);
			break;
		case IListViewState.LVS_RELEASE_REFRESH:
			// Zero padding shows the header at its natural height while loading.
			headerView.setPadding(0, 0, 0, 0);
			headerContent.setPadding(0, 0, 0, 0);
			setState(IListViewState.LVS_LOADING);
			// State is set to loading before notifying, so a listener that calls resetHeader at
			// once ends in normal.
			notifyRefresh();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	private void setState(int state) {
		// Unknown values return from the default branch without changing the state field.
		switch (state) {
		case IListViewState.LVS_NORMAL:
			FileLog.logInfo("RefreshListView", "convert to IListViewState.LVS_NORMAL");
			arrowImage.clearAnimation();
			arrowImage.setImageResource(R.drawable.pimui_arrow_down);
			break;
		case IListViewState.LVS_PULL_REFRESH:
			FileLog.logInfo("RefreshListView", "convert to IListViewState.LVS_PULL_REFRESH");
			progressBar.setVisibility(View.GONE);
			arrowImage.setVisibility(View.VISIBLE);
			tipsText.setText(this.getContext().getString(R.string.list_header_refresh_down));
			arrowImage.clearAnimation();
			// Only a move back from release plays the flip-down; entering pull from normal just
			// shows the arrow as it is.
			if (arrowRotated) {
				arrowRotated = false;
				arrowImage.clearAnimation();
				arrowImage.startAnimation(flipDownAnimation);
			}
			break;
		case IListViewState.LVS_RELEASE_REFRESH:
			FileLog.logInfo("RefreshListView", "convert to IListViewState.LVS_RELEASE_REFRESH");
			progressBar.setVisibility(View.GONE);
			arrowImage.setVisibility(View.VISIBLE);
			tipsText.setText(this.getContext().getString(R.string.list_header_refresh_release_update));
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipUpAnimation);
			break;
		case IListViewState.LVS_LOADING:
			FileLog.logInfo("RefreshListView", "convert to IListViewState.LVS_LOADING");
			progressBar.setVisibility(View.VISIBLE);
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.GONE);
			tipsText.setText(this.getContext().getString(R.string.list_header_refresh_updating));
			break;
		default:
			return;
		}
		this.state = state;
	}

}
