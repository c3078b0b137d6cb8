/*
 * Adds pull-up-to-load-more to a RecyclerView whose adapter is a HeaderFooterAdapter. Dragging
 * upward grows a footer, and releasing above a trigger height asks PullUpLoadListener for more
 * items. initViews must run after the adapter is set, because it casts getAdapter() and creates
 * the footer, header and Scroller that the touch and scroll methods use. The footer height is
 * animated by a Scroller whose current Y computeScroll copies into the footer each frame. The load
 * ends when the owner calls onPullUpLoadFinished, which hides the footer either at once or after a
 * second.
 */
package com.tencent.belnonor.apps.newsv2.ui.cardnews;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.apps.newsv2.ui.components.CardRecycleViewHeader;
import com.tencent.belnonor.apps.newsv2.ui.components.HeaderFooterAdapter;
import com.tencent.belnonor.apps.newsv2.ui.components.PullUpLoadRecycleViewFooter;
import com.tencent.wscl.wslib.platform.FileLog;

import common.display.ScreenUtil;

/**
 * 卡片新闻流列表View
 *
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class CardNewsRecycleView extends RecyclerView {
	private static final String TAG = "CardNewsRecycleView";
	/**
	 * footer回弹动画时长
	 */
	private static final int ANIM_DURATION = 400;
	private Context mContext;
	private CardRecycleViewHeader header;
	/**
	 * 列表底部footer
	 */
	private PullUpLoadRecycleViewFooter footer;

	/**
	 * 底部上拉加载打开回调
	 */
	private PullUpLoadListener pullUpLoadListener;
	/**
	 * 滑动的手指的纵坐标
	 */
	private float fingerPositionY = -1;

	/**
     * 底部上滑加载触发高度
     */
    private int mOnPullUpLoadTriggerHeight;

    /**
     * 加载触发高度的一半
     */
    private int mHalfMaxFootHeight;
    /**
     * 当前列表显示的项数
     */
    private int mCurrentListItemCount;
    /**
     * Animates the footer height, not the list content; created in initViews and stepped in
     * computeScroll.
     */
    private Scroller mScroller;
    /**
     * footer自行回弹中
     */
    private static final int FOOT_STATE_AUTO_BACK = 1;

    /**
     * 加载更多的时候状态 0=正常加载 1=footer自行回弹中 2=回弹完毕等待加载数据
     */
    private int mLoadState = 0;
    /**
     * 正常加载
     */
    private static final int STATE_NORMAL = 0;
    /**
     * footer自己回弹高度未到位
     */
    private static final int STATE_AUTO_BACKING = 1;
    /**
     * footer回弹到位等待数据获取完成
     */
    private static final int STATE_BACK = 2;

    /**
     * Only FOOT_STATE_AUTO_BACK is ever assigned, and computeScroll applies the Scroller value to
     * the footer only in that state.
     */
    private int mFooterScrollState;
    /**
     * 上划加载更多时footer是否已回弹
     */
    private boolean mHasFooterReset = false;
    /**
     * 是否没有更多的项可以加载
     */
    private boolean mHasNoMoreItems = false;
    /**
	 * 支持上滑加载更多
	 */
	private boolean enablePullUpLoad = true;
	/**
	 * 底部footer是否缩回过
	 */
	private boolean hasFooterBackBack = true;

	/**
	 * True from startPullUpLoad until handleLoadFinish clears it; while set, a release above the
	 * trigger height springs the footer back but starts no new load.
	 */
	private boolean isLoading;

    /**
	 * 底部加载更多滚动监听
	 */
	private OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(RecyclerView view, int scrollState) {
            FileLog.logInfo(TAG, "onScrollStateChanged   scrollState   " + Integer.toString(scrollState));
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Counts the child views currently attached, not the adapter's items.
			mCurrentListItemCount = recyclerView.getChildCount();
		}
	};

	public CardNewsRecycleView(Context context) {
		this(context, null);
	}

	public CardNewsRecycleView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardNewsRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        setOverScrollMode(OVER_SCROLL_NEVER);
		mContext = context;
	}

    /**
     * 设置底部加载更多布局和顶部header
     */
    public void initViews() {
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Screen width in pixels, used as the width of both the footer and the header.
        int w3 = metrics.widthPixels;
        isLoading = false;
        mScroller = new Scroller(mContext, new DecelerateInterpolator());
        // The null checks stop repeated calls from adding a second footer or header, but each call
        // still replaces the Scroller and clears isLoading.
        if (footer == null) {
            footer = new PullUpLoadRecycleViewFooter(mContext);
            ((HeaderFooterAdapter) getAdapter()).addFooterView(footer);
            FileLog.logInfo(TAG, "width3 : " + Integer.toString(w3));
            footer.setFooterHeight(0);
            footer.setFooterWidth(w3);
            // The trigger height is 50dp in pixels, e.g. 150px at density 3.
            mOnPullUpLoadTriggerHeight = ScreenUtil.dpToPx(50.0F);
            mHalfMaxFootHeight = mOnPullUpLoadTriggerHeight/2;
        }
        if (header == null) {
            header = new CardRecycleViewHeader(mContext);
            ((HeaderFooterAdapter) getAdapter()).addHeaderView(header);
            header.setHeaderWidth(w3);
        }
    }

	/**
	 * 设置底部加载更多的回调监听
	 *
	 * @param listener
	 *            回调监听对象
	 */
	public void setPullUpLoadListener(PullUpLoadListener listener) {
		this.pullUpLoadListener = listener;
		// The scroll listener is registered only here, so mCurrentListItemCount stays 0 until a
		// load listener has been set.
		setOnScrollListener(scrollListener);
	}

	/**
	 * 开始下拉刷新
	 */
	public void setHeaderLoading() {
		// Needs initViews first, since the header is created there.
		header.setRefreshState(0);
	}

	/**
	 * 结束下拉刷新
	 */
	public void stopHeaderLoading() {
		header.setRefreshState(1);
	}

	/**
     * 拉取loading结束
     */
    public void onPullUpLoadFinished(boolean hasMoreItem) {
        FileLog.logInfo(TAG, "onPullUpLoadFinished  hasNoMoreItems : " + Boolean.toString(hasMoreItem));
        // Stores the argument as given; a true value takes the branch that shows footer state 1
        // and hides the footer after 1000 ms.
        mHasNoMoreItems = hasMoreItem;
        mLoadState = STATE_BACK;
        FileLog.logInfo(TAG, "onPullUpLoadFinished  State.HAS_BACK");
        handleLoadFinish();
    }

    private void handleLoadFinish() {
        // A view not attached to a window has no handler, so nothing can be posted and the load
        // flags stay set.
        if (getHandler() == null) {
            return;
        }
        FileLog.logInfo(TAG, "mHasFooterReset :" + Boolean.toString(mHasFooterReset));
        FileLog.logInfo(TAG, "mLoadState :" + Integer.toString(mLoadState));
        // Both gates must pass: mHasFooterReset is set only by a release that started the load,
        // and onPullUpLoadFinished sets STATE_BACK just before calling here.
        if (!mHasFooterReset) {
            return;
        }
        if (mLoadState != STATE_BACK) {
            return;
        }
        FileLog.logInfo(TAG, "handleLoadFinish : mHasMoreItem" + Boolean.toString(mHasFooterReset));

        if (mHasNoMoreItems) {
            FileLog.logInfo(TAG, "handleLoadFinish : updateView state NOT_LOADING");
            footer.updateView(1);
            //没有更多数据时，延迟1秒隐藏footer
            if(getHandler() != null) {
                // The footer stays visible in state 1 for 1000 ms before it collapses.
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideFooterView();
                    }
                }, 1000);
            }
        } else {
            //有更多数据的话footer直接隐藏
            if (getHandler() != null) {
                // Posting defers the collapse to the next turn of the message loop instead of
                // running it inside this call.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        hideFooterView();
                    }
                });
            }
        }
        // Clearing these three flags lets the next pull past the trigger start a new load.
        mHasFooterReset = false;
        mLoadState = STATE_NORMAL;
        isLoading = false;
    }

	/**
     * 隐藏footer
     */
    private void hideFooterView() {
        FileLog.logInfo(TAG, "hideFootView");
        // disappearFooter only starts the Scroller; invalidate is what drives computeScroll to
        // apply it.
        disappearFooter();
        invalidate();
    }

	/**
     * 显示footer
     */
    private void showFooterView() {
        FileLog.logInfo(TAG, "showFooterView");
        footer.setVisibility(VISIBLE);
        footer.updateView(0);
    }

	/**
	 * 执行底部自动上拉获取更多条目动作
	 */
	private void startPullUpLoad() {
		FileLog.logInfo(TAG, "startPullUpLoad");
		showFooterView();
		isLoading = true;
		if (pullUpLoadListener != null) {
			// The state becomes STATE_AUTO_BACKING only when a listener exists to request data.
			pullUpLoadListener.onPullUpLoad();
			mLoadState = STATE_AUTO_BACKING;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// -1 marks that no gesture is being tracked; if the first event seen is not ACTION_DOWN,
		// its own Y is taken as the start, so its move delta is 0.
		if (fingerPositionY == -1) {
			fingerPositionY = ev.getRawY();
		}

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
                FileLog.logInfo(TAG, "onTouchEvent ACTION_DOWN");
				fingerPositionY = ev.getRawY();
				footer.updateView(2);
				break;
			case MotionEvent.ACTION_MOVE:
                FileLog.logInfo(TAG, "onTouchEvent ACTION_MOVE");
				// Negative when the finger moves up the screen.
				float moveYDistance = ev.getRawY() - fingerPositionY;
				fingerPositionY = ev.getRawY();
				// Upward drags always resize the footer; downward drags resize it only while it
				// has height, which shrinks it. Dividing by 1.8 damps the drag, e.g. a 36px upward
				// move grows the footer by 20px.
				if (footer.getFooterHeight() > 0 || moveYDistance < 0) {
					hasFooterBackBack = true;
					moveFooter(-moveYDistance / 1.8f);
					// The footer shows state 3 above the trigger height and state 2 at or below
					// it.
					if (footer.getFooterHeight() > mOnPullUpLoadTriggerHeight) {
						footer.updateView(3);
					} else {
						footer.updateView(2);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
                FileLog.logInfo(TAG, "onTouchEvent ACTION_UP");
				fingerPositionY = -1;
				// Released above the trigger, the footer springs back to the trigger height and a
				// load starts unless one is running; otherwise it collapses to zero.
				if (footer.getFooterHeight() > mOnPullUpLoadTriggerHeight) {
                    FileLog.logInfo(TAG, "CHECK 2 PASS");
					resetFooterHeight();
					if (!isLoading) {
                        mHasFooterReset = true;
						footer.updateView(0);
						startPullUpLoad();
					}
				} else if (footer.getFooterHeight() <= mOnPullUpLoadTriggerHeight) {
					disappearFooter();
				}
			// ACTION_UP and ACTION_CANCEL fall through to this break.
			case MotionEvent.ACTION_POINTER_UP:
				break;
		}
		// The superclass still receives every event, so the list scrolls as usual alongside the
		// footer drag.
		return super.onTouchEvent(ev);
	}

	/**
	 * 移动footer
	 *
	 * @param y
	 *            值正负：正代表手指向上移动，负代表手指向下移动
	 */
	private void moveFooter(float y) {
		// The cast truncates toward zero, so a damped move under one pixel adds nothing, e.g. a
		// 1px drag gives 0.55 and then 0.
		footer.setFooterHeight(footer.getFooterHeight() + (int) y);
	}

    /**
     * 回弹Footer高度到加载触发高度
     */
    private void resetFooterHeight() {
        int footerHeight = footer.getFooterHeight();
        FileLog.logInfo(TAG, "resetFooterHeight :  "+ Integer.toString(mOnPullUpLoadTriggerHeight + (-footerHeight)));
        // The delta is trigger minus current height, e.g. a 210px footer with a 150px trigger
        // gives startScroll(0, 210, 0, -60, 400), ending at 150.
        if (footerHeight > 0) {
            mFooterScrollState = FOOT_STATE_AUTO_BACK;
            mScroller.startScroll(0, footerHeight, 0, mOnPullUpLoadTriggerHeight + (- footerHeight), ANIM_DURATION);
            invalidate();
        }
    }

    private void disappearFooter() {
        int footerHeight = footer.getFooterHeight();
        FileLog.logInfo(TAG, "disappearFooterHeight :  "+ Integer.toString(-footerHeight));
        mFooterScrollState = FOOT_STATE_AUTO_BACK;
        // Animates from the current height down to 0 over ANIM_DURATION.
        mScroller.startScroll(0, footerHeight, 0, -footerHeight, ANIM_DURATION);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset stays true while the animation runs, and postInvalidate keeps
        // requesting frames until it ends.
        if (mScroller.computeScrollOffset()) {
            if (mFooterScrollState == FOOT_STATE_AUTO_BACK) {
                footer.setFooterHeight(mScroller.getCurrY());
                FileLog.logInfo(TAG, "computeScroll : "+Integer.toString(mScroller.getCurrY()));
            }
            postInvalidate();
        }
        super.computeScroll();
    }

	/**
	 * 底部拉取数据回调
	 *
	 */
	public interface PullUpLoadListener {
		void onPullUpLoad();
	}
}
