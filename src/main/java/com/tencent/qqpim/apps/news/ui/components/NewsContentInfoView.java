/*
 * Builds a vertical news page that holds a bounce-scrolling list with a pull-to-refresh header and
 * a load-more footer, and switches between the list, a loading spinner, a failure panel and an
 * empty view. Cached items come from the data manager singleton through loadNews, and network
 * pages come through requestBlockData. Results pass through dispatchResult and
 * onRequestDataFinish, which post messages on a main-looper handler; onNewsDataUpdated then merges
 * them into newsList, with any top items kept at its head, and hands that list to the adapter. A
 * single pending 12-second timeout message, together with initialLoadStarted and isRetryFlag,
 * tracks whether a load is still outstanding. Elastic scroll events move the refresh header
 * through states 0, 3 and 4 and start load-more at the list end.
 */
package com.tencent.qqpim.apps.news.ui.components;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qqpim.R;
import com.tencent.qqpim.apps.news.logic.NewsDataManager;
import com.tencent.qqpim.apps.news.logic.NewsReporter;
import com.tencent.qqpim.apps.news.object.NewsItem;
import com.tencent.qqpim.apps.news.ui.NewsModelPosition;
import com.tencent.qqpim.common.settings.AppPreferences;

import java.util.ArrayList;

public class NewsContentInfoView extends QLinearLayout implements NewsPageView, ElasticityScrollerListener {
	public static final String TAG = NewsContentInfoView.class
			.getSimpleName();
	/**
	 * Delay of the MSG_LOAD_TIMEOUT message queued by startLoadTimeout; every success or failure
	 * path removes that message before it fires.
	 */
	private static final int LOAD_TIMEOUT_MS = 12000;
	/**
	 * Codes placed in msg.what for the handler; the gaps in numbering are values this class never
	 * sends.
	 */
	private static final int MSG_UPDATE_DATA = 1;
	private static final int MSG_UPDATE_TIPS = 3;
	private static final int MSG_SHOW_UPDATE_TIPS = 4;
	private static final int MSG_LOAD_SUCCESS = 5;
	private static final int MSG_HIDE_REFRESH_TIP = 6;
	private static final int MSG_TIMEOUT_CHECK = 7;
	private static final int MSG_LOAD_TIMEOUT = 8;
	private static final int MSG_LOAD_MORE_DELAY = 9;

	private static final int MSG_RETRY = 16;
	private static final int MSG_RETRY_DELAY = 17;

	/**
	 * Pixel height of the refresh header, -1 until known; showRefreshHeader applies it only when
	 * positive, and onElasticityScroll compares pull distances against it and its half.
	 */
	int refreshViewHeight = -1;
	int positionId;
	private String name;
	/**
	 * Reset to false by showFirstPage; dispatchResult treats the first status 2 after that as the
	 * initial load and any later status 2 as a reason to retry.
	 */
	private boolean initialLoadStarted = false;
	/**
	 * When set, the next scheduleRefresh waits 2000 ms instead of 50 ms and clears the flag, and
	 * onPageShown scrolls the list back to the top.
	 */
	private boolean isNewWiFiConnection = false;
	/**
	 * Set when the initial status 2 arrives; a later status 0 result consumes it instead of
	 * starting another cache refresh.
	 */
	boolean isRetryFlag = false;

	QBounceListView listView = null;
	com.tencent.qqpim.apps.news.ui.NewsListAdapter adapter = null;
	protected RefreshHeaderView refreshHeader;
	boolean refreshEnabled = true;
	boolean hasShownPage;
	private final boolean canAutoLoad = true;
	/**
	 * Counts manual page loads: each doLoadMore that shows the spinner and each released
	 * pull-to-refresh adds one, and onPageHidden sets it back to zero.
	 */
	private int loadMoreCounter = 0;
	int lastBlockPosition = -1;
	/**
	 * Previous first visible list position; reportVisibleItems compares against it to tell scroll
	 * direction, and page-show and pull-release set it back to 0.
	 */
	private int lastFirstVisiblePos = 0;
	int blockType = 0;
	private int blockSubType = -1;
	private PortalTabsDataCallBack portalTabsCallback = null;
	DelegateOnScrollListener delegateScrollListener;
	boolean canAutoDoLoadMore = true;

	int tabType = 1;
	/**
	 * Pinned items loaded only when contentMode is 1; they stay at the front of newsList across
	 * new sessions, and refreshed items are inserted right after them.
	 */
	ArrayList<NewsItem> topNews;
	/**
	 * Volatile because it is read and written from more than one call path; updatePageShowing is
	 * the only writer.
	 */
	volatile boolean isPageShowing = false;
	String lastRequestContext = "";

	/**
	 * The same list instance is given to the adapter in the constructor and again through
	 * updateAdapter, so every merge step edits it in place.
	 */
	ArrayList<NewsItem> newsList = new ArrayList<NewsItem>();
	protected ImageView spliterView;

	/**
	 * Mode 1 turns on the top-news load in showFirstPage and onTopNewsLoaded.
	 */
	int contentMode = 0;
	private RelativeLayout rootLayout;
	private LinearLayout listNullLoading;
	private LinearLayout loadingContainer;
	private QLoadingView loadingView;
	private LinearLayout loadFailContainer;
	/**
	 * Raised by each failure screen and reset to 0 whenever data is shown; past 3 the failure
	 * panel switches to its second text.
	 */
	int loadFailCount;
	private TextView failTitle;
	private Button reloadButton;
	private NewsListScrollListener scrollListener = new ContentScrollListener(this);
	/**
	 * Field initializers run after super(context) but before the constructor body assigns
	 * this.context, so this reads the context field as the superclass constructor left it; the
	 * handler is given the application's main looper.
	 */
	WeakReferenceHandler<NewsContentInfoView> handler = new NewsContentHandler(
			this,
			this,
			((QLinearLayout) this).context.getApplicationContext()
					.getMainLooper());

	LinearLayout footerView;
	private QCustomLoadingView footerLoadingView;
	TextView loadMoreTitle;
	private View emptyView;

	private com.tencent.qqpim.apps.news.ui.NewsListAdapter.ItemListener adapterListener = new NewsAdapterListener(
			this);

	NewsDataCallback dataCallback;

	// Measures a view that has not been laid out yet so its height is known.
	static void measureView(View view) {
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		if (layoutParams == null) {
			layoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// A parent spec of 0 is UNSPECIFIED with size 0, so an exact width stays exact while
		// MATCH_PARENT or WRAP_CONTENT give an unspecified width.
		int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
		int height = layoutParams.height;
		// Only a positive fixed height is measured exactly; WRAP_CONTENT, MATCH_PARENT or 0 fall
		// back to UNSPECIFIED, so the view reports its natural height.
		view.measure(widthSpec,
				height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
						: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
	}

	static void deliverResult(NewsContentInfoView view, int status,
			ArrayList<NewsItem> list, boolean isLoadMore, boolean netWorkChange) {
		view.dispatchResult(status, list, isLoadMore, netWorkChange);
	}

	/**
	 * Error code 0 cancels the timeout and dispatches status 5 with the list; code 4 does nothing
	 * and leaves any timeout pending; every other code cancels the timeout and queues a retry
	 * carrying isLoadMore. bType only appears in the log text.
	 */
	static void onRequestDataFinish(NewsContentInfoView view, int bType,
			boolean isLoadMore, boolean netWorkChange, int errorCode,
			ArrayList<NewsItem> list) {
		new StringBuilder("OnReqDataFinish, mBlockType = ").append(view.blockType)
				.append(" , blockType = ").append(bType)
				.append(" , errorCode = ").append(errorCode)
				.append(" , isPageShowing = ").append(view.isPageShowing);
		if (errorCode == 0) {
			view.handler.removeMessages(MSG_LOAD_TIMEOUT);
			int requestType = NewsRequest.Type.NETWORK;
			view.dispatchResult(5, list, isLoadMore, netWorkChange);
		} else if (errorCode != 4) {
			view.handler.removeMessages(MSG_LOAD_TIMEOUT);
			view.scheduleRetry(isLoadMore);
		}
	}

	static void collapseView(NewsContentInfoView view, View target,
			Animation.AnimationListener listener) {
		view.animateCollapse(target, listener);
	}

	static void postRefreshTip(NewsContentInfoView view, String msg) {
		view.showRefreshTip(msg);
	}

	/**
	 * Applied only in mode 1 with a non-empty list: the items are stored as topNews, prepended to
	 * newsList and pushed to the adapter with the session flag false.
	 */
	static void onTopNewsLoaded(NewsContentInfoView view,
			ArrayList<NewsItem> list) {
		if (view.contentMode == 1 && list != null && list.size() > 0) {
			view.topNews = list;
			view.newsList.addAll(0, view.topNews);
			view.updateAdapter(view.newsList, false);
		}
	}

	static void startLoadNews(NewsContentInfoView view, boolean isLoadMore) {
		view.loadNews(isLoadMore);
	}

	/**
	 * With noChanged and data already on screen, only a tip is shown: a footer tip for load-more,
	 * a header tip for refresh, with other wording for position 100001. With noChanged and no
	 * data, or with a null or empty list, the empty view appears. Otherwise the list is merged
	 * into newsList.
	 */
	static void onNewsDataUpdated(NewsContentInfoView view,
			boolean isLoadMore, boolean showUpgrade, ArrayList<NewsItem> list,
			boolean noChanged, boolean newSession) {
		if (noChanged) {
			if (view.adapter != null && view.adapter.getDataCount() > 0) {
				view.showList();
				view.loadFailCount = 0;
				if (isLoadMore) {
					// The true argument marks the footer tip as load-complete for this position;
					// other positions show the failure wording with false.
					if (view.positionId == 100001) {
						view.showLoadMoreTip(view.context
								.getString(R.string.skill_refresh_wording_below), true);
					} else {
						view.showLoadMoreTip(view.context
								.getString(R.string.load_more_news_failed), false);
					}
				} else if (view.positionId == 100001) {
					view.showRefreshTip(view.context
							.getString(R.string.skill_refresh_wording));
				} else {
					view.showRefreshTip(view.context
							.getString(R.string.refresh_news_failed));
				}
			} else {
				view.showEmpty();
			}
		} else if (list != null && !list.isEmpty()) {
			view.showList();
			view.loadFailCount = 0;
			// Refresh result: show the upgrade header, collapse it for tab type 2, or post a count
			// tip; the list is then merged and the adapter is told this is a new session.
			if (!isLoadMore) {
				if (showUpgrade) {
					view.showRefreshUpgrade();
				} else if (view.tabType == 2) {
					view.resetRefreshHeader(false);
				} else {
					Message msg = view.handler.obtainMessage();
					msg.what = MSG_SHOW_UPDATE_TIPS;
					int size = list.size();
					// The item count fills the format string, so a refresh that returns 8 items
					// posts the tip text formatted with 8.
					msg.obj = String.format(view.context
							.getString(R.string.update_news_tips), Integer.valueOf(size));
					view.handler.sendMessage(msg);
				}
				// A new session drops all old items but re-adds the pinned top news, so they stay
				// first.
				if (newSession) {
					view.newsList.clear();
					if (view.topNews != null && view.topNews.size() > 0) {
						view.newsList.addAll(view.topNews);
					}
				}
				if (isLoadMore) {
					view.newsList.addAll(list);
				} else {
					// New items go right after the pinned ones: with 2 top items and 10 in
					// newsList, 5 new items land at indices 2 to 6 and the old 8 move down.
					int insertPos = view.topNews != null ? view.topNews.size() : 0;
					view.newsList.addAll(insertPos, list);
				}
				view.updateAdapter(view.newsList, true);
			} else {
				// Load-more result: the footer spinner and title are hidden before merging, and
				// the adapter gets false as the session flag.
				view.hideLoadMore();
				if (newSession) {
					view.newsList.clear();
					if (view.topNews != null && view.topNews.size() > 0) {
						view.newsList.addAll(view.topNews);
					}
				}
				if (isLoadMore) {
					view.newsList.addAll(list);
				} else {
					int insertPos = view.topNews != null ? view.topNews.size() : 0;
					view.newsList.addAll(insertPos, list);
				}
				view.updateAdapter(view.newsList, false);
			}
		} else {
			view.showEmpty();
		}
	}

	/**
	 * With items already on screen, a failure shows only a transient footer or header tip; with
	 * none, the full failure panel appears and loadFailCount rises.
	 */
	static void onLoadFailed(NewsContentInfoView view, boolean isLoadMore) {
		if (view.adapter != null && view.adapter.getDataCount() > 0) {
			if (isLoadMore) {
				view.showLoadMoreTip(view.context
						.getString(R.string.load_more_news_failed), false);
			} else {
				view.showRefreshTip(view.context
						.getString(R.string.refresh_news_failed));
			}
		} else {
			view.showLoadFailed(false);
		}
	}

	// Approximate scroll offset of the list, assuming equal item heights.
	static int getListScrollY(NewsContentInfoView view) {
		int scrollY = 0;
		View firstChild = view.listView.getChildAt(0);
		if (firstChild != null) {
			int firstVisiblePosition = view.listView.getFirstVisiblePosition();
			int top = -firstChild.getTop();
			// For example, first visible position 3, child height 200 and child top -50 give 3 *
			// 200 + 50 = 650.
			scrollY = firstVisiblePosition * firstChild.getHeight() + top;
		}
		return scrollY;
	}

	static void collapseRefreshHeader(NewsContentInfoView view) {
		view.resetRefreshHeader(true);
	}

	/**
	 * Clears the retry flag; the return value is always false.
	 */
	static boolean clearRetryFlag(NewsContentInfoView view) {
		view.isRetryFlag = false;
		return false;
	}

	/**
	 * Switches to the loading spinner, then requests a fresh network page rather than a load-more
	 * page.
	 */
	static void reload(NewsContentInfoView view) {
		view.showLoadFailed(true);
		view.loadNextPage();
	}

	/**
	 * Once set, onPageShown no longer starts a first-page load even if the adapter is still empty.
	 */
	static boolean markPageShown(NewsContentInfoView view) {
		view.hasShownPage = true;
		return true;
	}

	public NewsContentInfoView(Context context, int mode,
			NewsDataCallback callback) {
		super(context);
		this.context = context;
		this.dataCallback = callback;
		this.contentMode = mode;
		setOrientation(LinearLayout.VERTICAL);
		this.loadFailCount = 0;

		// Inflated with a null parent, so the layout root's own params are dropped and replaced by
		// the MATCH_PARENT params given to addView.
		this.rootLayout = (RelativeLayout) LayoutInflater.from(this.context)
				.inflate(R.layout.earn_money_view_layout, null);
		this.addView(rootLayout, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		this.listNullLoading = (LinearLayout) rootLayout
				.findViewById(R.id.list_is_null_loading);
		this.loadingContainer = (LinearLayout) rootLayout
				.findViewById(R.id.loading_container);
		this.loadFailContainer = (LinearLayout) rootLayout
				.findViewById(R.id.loading_fail_container);
		this.failTitle = (TextView) rootLayout
				.findViewById(R.id.load_failed_title);
		this.reloadButton = (Button) rootLayout
				.findViewById(R.id.load_fail_reload_button);
		this.loadingView = (QLoadingView) rootLayout
				.findViewById(R.id.findding);

		listView = (QBounceListView) rootLayout
				.findViewById(R.id.news_list_view);
		{
			QBounceListView lv = listView;
			LinearLayout refreshContainer = new LinearLayout(this.context);
			{
				refreshContainer.setOrientation(VERTICAL);
				this.spliterView = new ImageView(this.context);
				int height = this.context.getResources().getDimensionPixelSize(
						R.dimen.earn_money_view_spliter_height);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, height);
				this.spliterView.setLayoutParams(lp);

				refreshHeader = new RefreshHeaderView(this.context);
				// Runs through the handler 100 ms after construction, once the header has had a
				// chance to be attached.
				handler.postDelayed(new MeasureRefreshHeaderRunnable(this), 100);
				refreshContainer.addView(refreshHeader);
				// Starts the header hidden in state 0 with refreshing cleared.
				this.resetRefreshHeader(false);
				// Header and footer views of a ListView use AbsListView.LayoutParams.
				refreshContainer.setLayoutParams(new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			lv.addHeaderView(refreshContainer);
		}
		{
			QBounceListView lv = listView;
			footerView = (LinearLayout) LayoutInflater.from(this.context).inflate(
					R.layout.pull_to_refresh_footer, null);
			footerLoadingView = (QCustomLoadingView) footerView
					.findViewById(R.id.progress_view);
			footerLoadingView
					.setLoadingImgResId(R.drawable.wiif_refresh_loading_img);
			loadMoreTitle = (TextView) footerView
					.findViewById(R.id.load_more_title_view);
			// The footer starts with its spinner and title hidden; doLoadMore reveals them.
			hideLoadMore();
			lv.addFooterView(footerView);
		}

		adapter = new com.tencent.qqpim.apps.news.ui.NewsListAdapter(this.context, newsList,
				contentMode, adapterListener);
		listView.setAdapter(adapter);
		listView.setBottomElasticityScrollEnable(false);
		// Looked up from this view rather than rootLayout, so the id may be anywhere in the
		// hierarchy.
		this.emptyView = this.findViewById(R.id.empty);

		listView.setOnScrollListener(scrollListener);
		listView.setElasticityScrollerListener(this);
		listView.setOnItemClickListener(new NewsItemClickListener(this));
		this.reloadButton.setOnClickListener(new ReloadClickListener(this));
	}

	/**
	 * Calls refreshImage on each visible item's ViewHolder, ordered by scroll direction. Positions
	 * are converted to adapter positions by subtracting the header count; with one header and
	 * visible rows 0 to 5, firstPos is -1, so delta becomes 1, firstPos becomes 0 and lastPos
	 * becomes 4, and adapter item i is at child index i + 1. lastPos is capped at the adapter
	 * count minus 1, so the footer is skipped.
	 */
	public final void reportVisibleItems() {
		boolean isUpScroll = false;
		int first = listView.getFirstVisiblePosition();
		int firstPos = first - listView.getHeaderViewsCount();
		int lastPos = listView.getLastVisiblePosition()
				- listView.getHeaderViewsCount();
		int delta = 0;
		if (firstPos < 0) {
			delta = -firstPos;
			firstPos = 0;
		}
		int count = adapter.getCount();
		if (lastPos >= count) {
			lastPos = count - 1;
		}
		// The first visible position grew, so the content moved up; images are then refreshed top
		// to bottom, and otherwise bottom to top. The first call after a reset to 0 counts as
		// upward only if first is above 0.
		if (lastFirstVisiblePos >= 0 && first > lastFirstVisiblePos) {
			isUpScroll = true;
		}
		lastFirstVisiblePos = first;
		if (isUpScroll) {
			new StringBuilder("手指向上滑, 从上往下刷新资讯的图片，firstPos = ")
					.append(firstPos).append(" , lastPos = ").append(lastPos)
					.append(" , adjust = ").append(delta);
			int i = firstPos;
			while (i <= lastPos) {
				int index = delta + i - firstPos;
				View child = listView.getChildAt(index);
				if (child != null && child.getTag() != null) {
					Object tag = child.getTag();
					if (tag != null
							&& tag instanceof com.tencent.qqpim.apps.news.ui.NewsListAdapter.ViewHolder) {
						((com.tencent.qqpim.apps.news.ui.NewsListAdapter.ViewHolder) tag).refreshImage();
					}
				}
				i++;
			}
		} else {
			new StringBuilder("手指向下滑, 从下往上刷新资讯的图片，firstPos = ")
					.append(lastPos).append(" , lastPos = ").append(firstPos)
					.append(" , adjust = ").append(delta);
			int i = lastPos;
			while (i >= firstPos) {
				int index = delta + i - firstPos;
				View child = listView.getChildAt(index);
				if (child != null && child.getTag() != null) {
					Object tag = child.getTag();
					if (tag != null
							&& tag instanceof com.tencent.qqpim.apps.news.ui.NewsListAdapter.ViewHolder) {
						((com.tencent.qqpim.apps.news.ui.NewsListAdapter.ViewHolder) tag).refreshImage();
					}
				}
				i--;
			}
		}
	}

	/**
	 * The cached result comes back through CachedNewsCallback, which carries isLoadMore and this
	 * view.
	 */
	private void loadNews(final boolean isLoadMore) {
		CachedNewsCallback callback = new CachedNewsCallback(this, isLoadMore);
		NewsDataManager.getInstance().loadCachedNews(callback, positionId);
	}

	/**
	 * The default delay is 50 ms; right after a new Wi-Fi connection the delay is 2000 ms, used
	 * once.
	 */
	private void scheduleRefresh(boolean isLoadMore) {
		int delay = 50;
		if (isNewWiFiConnection) {
			delay = 2000;
			isNewWiFiConnection = false;
		}
		sendLoadMoreDelayed(delay, isLoadMore);
	}

	private void sendLoadMoreDelayed(long delay, boolean isLoadMore) {
		// Removing the pending message first keeps at most one delayed load queued; the newest
		// isLoadMore wins.
		handler.removeMessages(MSG_LOAD_MORE_DELAY);
		Message msg = handler.obtainMessage(MSG_LOAD_MORE_DELAY);
		msg.arg1 = 1;
		msg.arg2 = isLoadMore ? 1 : 0;
		handler.sendMessageDelayed(msg, delay);
	}

	@Override
	public void setPositionId(int id) {
		this.positionId = id;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public void setLastRequestContext(String lastRequestContext) {
		this.lastRequestContext = lastRequestContext;
	}

	@Override
	public final void onMessageText(String msgText) {
	}

	@Override
	public void setBlockType(int type, int subType) {
		this.blockType = type;
		this.blockSubType = subType;
	}

	/**
	 * true shows the spinner state; false shows the failure panel and counts one more failure.
	 * Both hide the list and the empty view. The fourth failure in a row gives loadFailCount 4 and
	 * so the second failure text.
	 */
	final void showLoadFailed(boolean loading) {
		if (this.listView.getVisibility() != View.GONE) {
			this.listView.setVisibility(View.GONE);
		}
		if (this.listNullLoading.getVisibility() != View.VISIBLE) {
			this.listNullLoading.setVisibility(View.VISIBLE);
		}
		if (loading) {
			if (this.loadFailContainer.getVisibility() != View.GONE) {
				this.loadFailContainer.setVisibility(View.GONE);
			}
			emptyView.setVisibility(View.GONE);
			if (this.loadingContainer.getVisibility() != View.VISIBLE) {
				this.loadingContainer.setVisibility(View.VISIBLE);
			}

			loadingView.startLoading();
		} else {
			if (this.loadFailContainer.getVisibility() != View.VISIBLE) {
				this.loadFailContainer.setVisibility(View.VISIBLE);
			}
			this.loadFailCount += 1;

			emptyView.setVisibility(View.GONE);
			if (this.loadFailCount > 3) {
				this.failTitle.setText(context.getString(R.string.load_news_failed2));
			} else {
				this.failTitle.setText(context.getString(R.string.load_news_failed));
			}
			if (this.loadingContainer.getVisibility() != View.GONE) {
				this.loadingContainer.setVisibility(View.GONE);
			}

			loadingView.stopLoading();
		}
	}

	/**
	 * Hides only the spinner container; the list and failure panel keep their current visibility.
	 */
	final void showEmpty() {
		emptyView.setVisibility(View.VISIBLE);
		if (this.loadingContainer.getVisibility() != View.GONE) {
			this.loadingContainer.setVisibility(View.GONE);
		}

		loadingView.stopLoading();
	}

	/**
	 * The spinner is stopped only when the loading area was actually visible.
	 */
	final void showList() {
		if (this.listView.getVisibility() != View.VISIBLE) {
			this.listView.setVisibility(View.VISIBLE);
		}
		if (this.listNullLoading.getVisibility() != View.GONE) {
			this.listNullLoading.setVisibility(View.GONE);
			loadingView.stopLoading();
		}
	}

	/**
	 * State 4 is the refreshing state; the check avoids resetting the text and state while already
	 * refreshing.
	 */
	final void showRefreshUpgrade() {
		this.showRefreshHeader();
		if (this.refreshHeader.getState() != 4) {
			this.refreshHeader.showLoadingText(context
					.getString(R.string.refresh_header_summary_upgrade));
			this.refreshHeader.setState(4);
		}
	}

	/**
	 * reset() runs only when the header was visible, but refreshing is cleared and state 0 is set
	 * every time.
	 */
	final void hideRefreshHeader() {
		if (refreshHeader != null) {
			if (this.refreshHeader.getVisibility() != View.GONE) {
				this.refreshHeader.setVisibility(GONE);
				this.refreshHeader.reset();
			}
			this.refreshHeader.refreshing = false;
			this.refreshHeader.setState(0);
		}
	}

	/**
	 * Removing the pending hide message first restarts the 1000 ms timer, so repeated tips each
	 * stay up for a full second.
	 */
	private void showRefreshTip(String msg) {
		if (refreshHeader != null) {
			refreshHeader.showMessage(msg);
			handler.removeMessages(MSG_HIDE_REFRESH_TIP);
			handler.sendEmptyMessageDelayed(MSG_HIDE_REFRESH_TIP, 1000);
		}
	}

	/**
	 * Without a measured height the header keeps its current layout params when made visible.
	 */
	private void showRefreshHeader() {
		if (this.refreshHeader.getVisibility() != View.VISIBLE) {
			if (this.refreshViewHeight > 0) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						this.refreshViewHeight);
				layoutParams.gravity = Gravity.CENTER;
				this.refreshHeader.setLayoutParams(layoutParams);
			}
			this.refreshHeader.setVisibility(View.VISIBLE);
			new StringBuilder(
					"showRefreshLoadingView , mRefreshViewHeight = ").append(
					this.refreshViewHeight);
		}
	}

	/**
	 * Collapses the view from its current height over 200 ms; the listener, if any, gets the
	 * animation end.
	 */
	private void animateCollapse(final View view,
			final Animation.AnimationListener al) {
		final int originalHeight = view.getHeight();

		Animation animation = new CollapseAnimation(this, view,
				originalHeight);

		if (al != null) {
			animation.setAnimationListener(al);
		}
		animation.setDuration(200);
		view.startAnimation(animation);
	}

	/**
	 * The spinner hides at once, but the tip is posted 100 ms later only if the title is visible;
	 * if the title is hidden, nothing is shown.
	 */
	private void showLoadMoreTip(final String tip, final boolean isLoadComplete) {
		if (footerLoadingView.getVisibility() == View.VISIBLE) {
			footerLoadingView.setVisibility(View.GONE);
			footerLoadingView.stopLoading();
		}
		if (loadMoreTitle.getVisibility() == View.VISIBLE) {
			handler.postDelayed(new LoadMoreTipRunnable(this, tip,
					isLoadComplete), 100);
		}
	}

	/**
	 * true collapses the header with an animation, and only if it is not already gone; false hides
	 * it at once.
	 */
	final void resetRefreshHeader(final boolean isRefreshSuccess) {
		if (isRefreshSuccess) {
			if (this.refreshHeader.getVisibility() != View.GONE) {
				this.animateCollapse(this.refreshHeader,
						new CollapseAnimationListener(this));
			}
		} else {
			this.hideRefreshHeader();
		}
	}

	/**
	 * A visible spinner means a load-more is already running, so repeat calls do nothing. If the
	 * adapter still holds items past the last visible position, LoadMoreRunnable reveals them
	 * after 50 ms. Otherwise new items are fetched: from the cache for tab type 2, else from the
	 * network as load-more.
	 */
	final void doLoadMore() {
		if (footerLoadingView.getVisibility() != View.VISIBLE) {
			footerLoadingView.setVisibility(View.VISIBLE);
			footerLoadingView.startLoading();
			if (loadMoreTitle.getVisibility() != View.VISIBLE) {
				loadMoreTitle.setText(context
						.getString(R.string.load_more));
				loadMoreTitle.setVisibility(View.VISIBLE);
			}

			loadMoreCounter += 1;
			if (!adapter.reachedDataEnd(listView
					.getLastVisiblePosition(), true)) {
				handler.postDelayed(new LoadMoreRunnable(this), 50);
			} else {
				new StringBuilder(
						"doLoadMore, adapter中数据到底了，去拉取新闻, blockTpye = ").append(
						blockType).append(", object = ").append(hashCode());
				if (tabType == 2) {
					loadNews(true);
				} else {
					requestBlockData(NewsRequest.Type.NETWORK, blockType, true);
				}
			}
		}
	}

	final void hideLoadMore() {
		if (footerLoadingView.getVisibility() != View.GONE) {
			footerLoadingView.setVisibility(View.GONE);
		}
		if (loadMoreTitle.getVisibility() != View.GONE) {
			loadMoreTitle.setVisibility(View.GONE);
		}

		footerLoadingView.stopLoading();
	}

	private void updateAdapter(ArrayList<NewsItem> itemList,
			boolean isNewSession) {
		if (adapter == null) {
			adapter = new com.tencent.qqpim.apps.news.ui.NewsListAdapter(context,
					contentMode, adapterListener);
			adapter.setData(itemList, isNewSession);
			listView.setAdapter(adapter);
		} else {
			adapter.setData(itemList, isNewSession);
		}
	}

	/**
	 * If no adapter data exists, the refresh starts the first-page load with its spinner and
	 * timeout.
	 */
	@Override
	public final void onRefresh() {
		updatePageShowing(true);
		if (!prefetchVisibleItemsSafe()) {
			showFirstPage();
		}
	}

	@Override
	public final void onPullDownStart() {
	}

	@Override
	public final void onRefreshCancel() {
		updatePageShowing(false);
	}

	/**
	 * Uses the same position mapping as reportVisibleItems; any exception is printed and
	 * swallowed.
	 */
	@Override
	public final void prefetchVisibleItems() {
		try {
			if (adapter != null && adapter.getDataCount() > 0) {
				int firstPos = listView.getFirstVisiblePosition()
						- listView.getHeaderViewsCount();
				int lastPos = listView.getLastVisiblePosition()
						- listView.getHeaderViewsCount();
				int delta = 0;
				if (firstPos < 0) {
					delta = -firstPos;
					firstPos = 0;
				}
				int count = adapter.getCount();
				if (lastPos >= count) {
					lastPos = count - 1;
				}
				for (int i = firstPos; i <= lastPos; i++) {
					int index = delta + i - firstPos;
					View child = listView.getChildAt(index);
					if (child != null && child.getTag() != null) {
						child.getTag();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Marks the page hidden, walks the visible items with the same position mapping, and zeroes
	 * the manual load counter, which is logged only when above zero.
	 */
	@Override
	public final void onPageHidden() {
		updatePageShowing(false);
		try {
			if (adapter != null && adapter.getDataCount() > 0) {
				int firstPos = listView.getFirstVisiblePosition()
						- listView.getHeaderViewsCount();
				int lastPos = listView.getLastVisiblePosition()
						- listView.getHeaderViewsCount();
				int delta = 0;
				if (firstPos < 0) {
					delta = -firstPos;
					firstPos = 0;
				}
				int count = adapter.getCount();
				if (lastPos >= count) {
					lastPos = count - 1;
				}
				for (int i = firstPos; i <= lastPos; i++) {
					int index = delta + i - firstPos;
					View child = listView.getChildAt(index);
					if (child != null && child.getTag() != null) {
						child.getTag();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (loadMoreCounter > 0) {
			new StringBuilder("上报用户一个会话中手动操作加载新闻资讯的页数， counter = ").append(
					loadMoreCounter);
			loadMoreCounter = 0;
		}
	}

	public void setDelegateOnScrollListener(DelegateOnScrollListener dosl) {
		this.delegateScrollListener = dosl;
	}

	public void setSlipViewHight(int slideHight) {
		// The spacer's layout params are set in the constructor, so this only replaces their
		// height.
		ViewGroup.LayoutParams layoutParams = this.spliterView
				.getLayoutParams();
		layoutParams.height = slideHight;
		this.spliterView.setLayoutParams(layoutParams);
	}

	@Override
	public final void onElasticityScroll(int scrollDis, boolean isScrolling,
			boolean isBottomPushUp, int dseTopPushUp) {
		new StringBuilder("scrollDis = ").append(scrollDis)
				.append(" , isTopPush = ").append(isScrolling)
				.append(" , isTopPushDown = ").append(isBottomPushUp)
				.append(" , pushDownViewH = ").append(dseTopPushUp);

		// A negative distance while scrolling is a pull; maxOffsetY is its size. With
		// refreshViewHeight 120, a pull of 70 shows the partial header, a pull of 130 arms state
		// 3, and falling back below 60 disarms it.
		if (isScrolling && scrollDis < 0) {
			final int refreshD = this.refreshViewHeight;
			final int maxOffsetY = -1 * scrollDis;
			if (isBottomPushUp) {
				if (this.refreshHeader.getState() == 0) {
					if (maxOffsetY > refreshD / 2 && maxOffsetY < refreshD) {
						this.refreshEnabled = false;
						this.showRefreshHeader();
						this.refreshHeader.updateState(false, false);
					} else if (maxOffsetY >= refreshD) {
						this.refreshEnabled = false;
						this.showRefreshHeader();
						this.refreshHeader.setState(3);
						this.refreshHeader.updateState(true, true);
					} else {
						this.hideRefreshHeader();
						this.refreshEnabled = true;
					}
				} else if (this.refreshHeader.getState() == 3) {
					if (maxOffsetY < refreshD / 2) {
						this.refreshHeader.setState(0);
						this.refreshHeader.updateState(false, true);
						this.refreshEnabled = true;
					} else {
						this.refreshEnabled = false;
					}
				} else if (this.refreshHeader.getState() == 4) {
					if (this.refreshHeader.getVisibility() != View.VISIBLE
							|| this.refreshHeader.getHeight() == 0) {
						this.refreshHeader.refreshing = false;
						this.refreshHeader.setState(0);
					}
					this.refreshEnabled = true;
				}
			} else {
				// Releasing an armed header at or below its full height starts the refresh: state
				// 4, loading text, position trackers reset and a fresh network page requested.
				if (this.refreshHeader.getState() == 3) {
					if (maxOffsetY <= refreshD
							&& this.refreshHeader.getState() != 4) {
						this.refreshHeader.setState(4);
						this.refreshHeader
								.showLoadingText(this.context
										.getString(R.string.refresh_header_summary_upgrade));
						this.refreshEnabled = true;
						++this.loadMoreCounter;
						this.lastBlockPosition = -1;
						this.lastFirstVisiblePos = 0;
						this.loadNextPage();
					}
				}
			}
		} else if (isScrolling && !isBottomPushUp && scrollDis >= 0) {
			if (this.refreshHeader.getVisibility() == View.VISIBLE
					&& this.refreshHeader.getState() != 4) {
				this.hideRefreshHeader();
				this.refreshEnabled = true;
			}
		} else if (!isScrolling) {
			// When scrolling stops, load-more starts if the list can still scroll down and the
			// distance is positive, or if it cannot scroll down and the distance is 0.
			if ((this.listView.canScrollDown() && scrollDis > 0)
					|| (!this.listView.canScrollDown() && scrollDis == 0)) {
				this.doLoadMore();
			}
		}
	}

	/**
	 * dataType and bType only go into the callback; the manager receives positionId,
	 * lastRequestContext and isLoadMore.
	 */
	private void requestBlockData(final int dataType, final int bType,
			final boolean isLoadMore) {
		BlockDataCallback loadShowedCallback = new BlockDataCallback(
				this, dataType, bType, isLoadMore);

		NewsDataManager.getInstance().requestNews(this.context, loadShowedCallback, positionId,
				lastRequestContext, isLoadMore);
	}

	/**
	 * Despite its name, this asks for a fresh network page with isLoadMore false.
	 */
	final void loadNextPage() {
		requestBlockData(NewsRequest.Type.NETWORK, blockType, false);
	}

	@Override
	public final void onPageShown() {
		new StringBuilder("call onPageShown method, blockType = ").append(
				this.blockType).append(", tab type = ").append(tabType);
		NewsReporter.reportPageShown(positionId, tabType, name);
		// Opening the page at the model position clears its stored red-dot flag.
		if (positionId == NewsModelPosition.getPositionId()) {
			AppPreferences.getInstance().putBoolean("NEWS_NEED_SHOW_MODEL_CONTENT_RED",
					false);
		}
		updatePageShowing(true);
		hideRefreshHeader();
		// With data on screen or an earlier showing, the list stays as is: trackers are reset, it
		// jumps to the top only after a new Wi-Fi connection, and that flag is cleared; otherwise
		// the first page is loaded.
		if ((adapter != null && adapter.getDataCount() > 0) || hasShownPage) {
			lastBlockPosition = -1;
			lastFirstVisiblePos = 0;
			if (isNewWiFiConnection) {
				listView.setSelection(0);
			}
			setIsNewWiFiConnection(false);
			prefetchVisibleItemsSafe();
		} else {
			showFirstPage();
		}
	}

	@Override
	public void setIsNewWiFiConnection(boolean isNewWiFiConnection) {
		this.isNewWiFiConnection = isNewWiFiConnection;
	}

	/**
	 * Returns false only when there is no adapter data; callers then start showFirstPage. An
	 * exception during the walk is swallowed, and the result is still true.
	 */
	private boolean prefetchVisibleItemsSafe() {
		try {
			if ((adapter == null) || (adapter.getDataCount() <= 0)) {
				return false;
			}
			int firstPos = this.listView.getFirstVisiblePosition()
					- this.listView.getHeaderViewsCount();
			int lastPos = this.listView.getLastVisiblePosition()
					- this.listView.getHeaderViewsCount();

			int adjust = 0;
			if (firstPos < 0) {
				adjust = -firstPos;
				firstPos = 0;
			}
			int count = adapter.getCount();
			if (lastPos >= count) {
				lastPos = count - 1;
			}

			for (int i = firstPos; i <= lastPos; i++) {
				int index = i - firstPos + adjust;
				final View child = this.listView.getChildAt(index);
				if ((child != null) && (child.getTag() != null)) {
					child.getTag();
				}
			}
		} catch (Exception e) {

		}
		return true;
	}

	@Override
	public final void onScrollEnd() {
		updatePageShowing(false);
	}

	public void setDelegatePortalTabsDataCallBack(PortalTabsDataCallBack callback) {
		this.portalTabsCallback = callback;
	}

	@Override
	public void setCanAutoDoLoadMore(boolean flag) {
		this.canAutoDoLoadMore = flag;
	}

	@Override
	public final ScrollableLayout.ScrollableView getScrollableView() {
		return listView;
	}

	@Override
	public void setTabType(int type) {
		this.tabType = type;
	}

	public void setCurrentItem(int position) {
	}

	private void dispatchResult(int status, ArrayList<NewsItem> message,
			boolean isLoadMore, boolean netWorkChange) {
		// Statuses 1 and 3 mean no cache: a refresh is queued with isLoadMore false after 50 ms,
		// or 2000 ms after a new Wi-Fi connection.
		if (status == 3 || status == 1) {
			new StringBuilder("没有缓存，isRetryFlag = ").append(isRetryFlag);
			scheduleRefresh(false);
		} else if (status == 2) {
			// The first status 2 since showFirstPage arms the timeout and sets the retry flag; any
			// later one cancels the timeout and queues a retry.
			if (!initialLoadStarted) {
				initialLoadStarted = true;
				startLoadTimeout();
				isRetryFlag = true;
			} else {
				handler.removeMessages(MSG_LOAD_TIMEOUT);
				isRetryFlag = false;
				scheduleRetry(false);
			}
		} else if (status == 5) {
			handler.removeMessages(MSG_LOAD_TIMEOUT);
			isRetryFlag = false;
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPDATE_DATA;
			msg.obj = message;
			msg.arg1 = isLoadMore ? 1 : 0;
			msg.arg2 = 0;
			Bundle data = new Bundle();
			// noChanged is true only for a non-null empty list; a null list gives false, and
			// onNewsDataUpdated then shows the empty view.
			if (message != null && message.size() == 0) {
				data.putBoolean("noChanged", true);
			} else {
				data.putBoolean("noChanged", false);
			}
			data.putBoolean("NEWSESSION", netWorkChange);
			msg.setData(data);
			handler.sendMessage(msg);
		} else {
			// For status 0 the retry flag is consumed if set; otherwise, with no data on screen, a
			// timeout is armed and a load-more refresh queued. In every case the list is still
			// posted.
			if (status == 0) {
				if (isRetryFlag) {
					isRetryFlag = false;
				} else if (adapter == null || adapter.getDataCount() <= 0) {
					startLoadTimeout();
					scheduleRefresh(true);
				}
			}
			Message msg = handler.obtainMessage();
			msg.what = MSG_UPDATE_DATA;
			msg.obj = message;
			msg.arg1 = isLoadMore ? 1 : 0;
			msg.arg2 = 0;
			Bundle data = new Bundle();
			data.putBoolean("NEWSESSION", netWorkChange);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Returns whether the showing state actually changed.
	 */
	private boolean updatePageShowing(final boolean isShown) {
		boolean changed = false;
		if (isPageShowing != isShown) {
			isPageShowing = isShown;
			changed = true;
		}
		return changed;
	}

	private void showFirstPage() {
		// Order matters: the timeout is armed first, and initialLoadStarted is reset so the next
		// status 2 counts as the initial load before the cache request starts.
		startLoadTimeout();
		initialLoadStarted = false;
		showLoadFailed(true);
		loadNews(false);

		if (contentMode == 1) {
			NewsDataManager.getInstance().loadTopNews(new TopNewsCallback(this));
		}
	}

	private void startLoadTimeout() {
		// Replacing any pending timeout keeps a single one; it fires after 12000 ms unless a
		// result removes it.
		handler.removeMessages(MSG_LOAD_TIMEOUT);
		Message msg = handler.obtainMessage();
		msg.what = MSG_LOAD_TIMEOUT;
		msg.arg1 = 0;
		handler.sendMessageDelayed(msg, LOAD_TIMEOUT_MS);
	}

	final void scheduleRetry(boolean noData) {
		// Any queued retry is replaced and the new one is sent at once; arg1 is 1 when the
		// argument is true, and callers pass the load-more flag or false.
		handler.removeMessages(MSG_RETRY);
		Message msg = handler.obtainMessage();
		msg.what = MSG_RETRY;
		msg.arg1 = noData ? 1 : 0;
		msg.arg2 = 0;
		handler.sendMessage(msg);
	}
}
