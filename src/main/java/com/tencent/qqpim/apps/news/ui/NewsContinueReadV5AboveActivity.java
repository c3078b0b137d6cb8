/*
 * Shows news items one at a time in a ViewFlipper holding two identical pages, above and below,
 * each a pull-to-refresh RecyclerView whose header is a SampleHeader loading the item's summary
 * URL. Moving on (pull up or the next button) reports the page being left, advances the counters
 * and flips. When the flip animation ends, the shown page loads its item and the hidden one
 * preloads the next, so the two pages trade roles each step. If the next item isn't loaded yet,
 * the pull stays refreshing until onDataLoaded or onDataLoadFailed ends it.
 */
package com.tencent.qqpim.apps.news.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.news.NewsBroadcaster;
import recyclerwrap.HeaderAttacher;
import recyclerwrap.WrapperAdapter;
import executor.BackgroundExecutor;

import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.news.ui.components.SampleHeader;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.pulltorefresh.PullToRefreshBase;
import com.tencent.qqpim.ui.pulltorefresh.PullToRefreshRecyclerView;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import com.tencent.belnonor.apps.news.ui.ActiveCounter;
import com.tencent.belnonor.apps.news.ui.ContinueReadAdapter;
import com.tencent.belnonor.apps.news.ui.ContinueReadItem;
import com.tencent.belnonor.apps.news.ui.NewsContinueReadBaseActivity;
import com.tencent.belnonor.apps.news.ui.NewsContinueReadDataItem;

public class NewsContinueReadV5AboveActivity extends NewsContinueReadBaseActivity {
    private static final String TAG = NewsContinueReadV5AboveActivity.class.getSimpleName();
    private PullToRefreshRecyclerView aboveRefreshList;
    private PullToRefreshRecyclerView belowRefreshList;
    private RecyclerView aboveRecycler;
    private RecyclerView belowRecycler;
    private View aboveView;
    private View belowView;
    private ViewFlipper viewFlipper;
    private SampleHeader aboveHeader;
    private SampleHeader belowHeader;
    private WrapperAdapter aboveAdapter;
    private WrapperAdapter belowAdapter;
    /**
     * Index of the item the shown page loads; it rises with currentPage in every path here, so the
     * two stay equal.
     */
    private int pageIndex = 0;
    /**
     * Index into dataItems of the item on screen; share text, approve counts and reports all read
     * dataItems.get(currentPage).
     */
    private int currentPage = 0;
    /**
     * Approve count (itemType) of the current item when its page was entered; the difference from
     * the live count is what reportStat sends.
     */
    private int currentApproveNum;
    /**
     * Rows under the above page's header; every path adds only when the list is empty, so it holds
     * at most one tip row.
     */
    private ArrayList<ContinueReadItem> aboveItems = new ArrayList<>();
    private ArrayList<ContinueReadItem> belowItems = new ArrayList<>();
    private AndroidLTopbar topbar;
    private Vibrator vibrator;
    private ImageView aboveCheckedImage;
    private ImageView belowCheckedImage;
    private TextView aboveApproveText;
    private TextView belowApproveText;
    private TextView aboveApproveDesText;
    private TextView belowApproveDesText;
    private View aboveDivider;
    private View belowDivider;
    private TextView aboveNextTips;
    private TextView belowNextTips;
    private NewsMoreLoadingLayout aboveFooter;
    private NewsMoreLoadingLayout belowFooter;
    /**
     * Sum of scroll dy since this page was last shown, reset to 0 at each flip end; it drives the
     * guide tip and the read progress.
     */
    private int aboveScrollY = 0;
    private int belowScrollY = 0;
    /**
     * Start of reading the current item in ms; the time reported by reportReadProgress is now
     * minus this.
     */
    private long readStartTime = 0;
    /**
     * Largest seen fraction of the article (0 to 1) scrolled into view; it only grows while
     * scrolling and is reset to 0 on each move to the next item.
     */
    private float readProgress = 0F;
    /**
     * Whether a pull started the wait for more data; onDataLoaded passes it to reportExposure once
     * the next item arrives.
     */
    private boolean loadMoreFlag;

    @Override
    protected void initViews() {
        // Bumps a shared count of live screens; onDestroy lowers it and ends the process if it
        // then reads zero.
        setContentView(R.layout.activity_news_continue_read);
        ActiveCounter.getInstance().increment();
        topbar = (AndroidLTopbar) findViewById(R.id.result_topbar);
        topbar.setBackgroundColor(getResources().getColor(R.color.white));
        topbar.setTitleText("");
        topbar.setLeftImageView(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow settles the current item first: a changed approve count is
                // reported as a delta, e.g. 7 at entry and 8 now reports +1; then read progress;
                // then both headers are released.
                if (dataItems.get(currentPage).itemType != currentApproveNum) {
                    reportStat(dataItems.get(currentPage).title, dataItems.get(currentPage).itemType - currentApproveNum);
                }
                reportReadProgress();
                if (aboveHeader != null) {
                    aboveHeader.release();
                }
                if (belowHeader != null) {
                    belowHeader.release();
                }
                finish();
            }
        }, R.drawable.news_web_back);
        shareToWeixin(true);

        viewFlipper = findViewById(R.id.marquee_viewFlipper);
        readStartTime = System.currentTimeMillis();

        // Only the above page gets a URL at start; the below page is built empty and loads its
        // item when a flip end or the above page's onPageLoaded preloads it.
        aboveView = createAboveView(dataItems.get(pageIndex).summary);
        viewFlipper.addView(aboveView);
        currentPage = 0;

        belowView = createBelowView("");
        viewFlipper.addView(belowView);

        vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);

        // All per-page refresh happens when the flip's in-animation ends, as only then is
        // getCurrentView the newly shown page.
        viewFlipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // recycleBitmap, from the base class, runs first as the flip starts, before the
                // list notices.
                recycleBitmap();

                try {
                    // Notifies the shown page's adapter at the position equal to its inner item
                    // count; the catch keeps a failed notify from breaking the flip.
                    if (viewFlipper.getCurrentView() == aboveView) {
                        if (aboveItems.size() > 0) {
                            aboveAdapter.notifyItemRemoved(aboveAdapter.getInnerAdapter().getItemCount());
                        }
                    } else {
                        if (belowItems.size() > 0) {
                            belowAdapter.notifyItemRemoved(belowAdapter.getInnerAdapter().getItemCount());
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The guide tip is hidden on both pages so it doesn't carry over to the next item.
                if (aboveNextTips != null) {
                    aboveNextTips.setVisibility(View.GONE);
                }

                if (belowNextTips != null) {
                    belowNextTips.setVisibility(View.GONE);
                }

                if (viewFlipper.getCurrentView() == aboveView) {
                    try {
                        // The tip row only changes once the header has a height, since its padding
                        // is measured against it.
                        int headerHeight = aboveHeader.getHeight();
                        if (headerHeight > 0) {
                            int paddingBottom = 0;
                            // The tip row fills the space under a short article: a 1900 px list
                            // with a 1500 px header gives 1900 - 1500 - 120 = 280; if the list
                            // isn't taller than header + 120, the padding is 0.
                            if (headerHeight > 0 && aboveRecycler.getHeight() > headerHeight + 120) {
                                paddingBottom = aboveRecycler.getHeight() - headerHeight - 120;
                            }
                            if (aboveItems.size() == 0) {
                                ContinueReadItem item = new ContinueReadItem();
                                item.text = getNextTips();
                                item.height = paddingBottom;
                                aboveItems.add(item);
                                aboveAdapter.notifyItemInserted(aboveAdapter.getItemCount());
                            } else {
                                ContinueReadItem item = aboveItems.get(0);
                                item.text = getNextTips();
                                if (item.height != paddingBottom) {
                                    item.height = paddingBottom;
                                }
                                aboveAdapter.notifyItemChanged(aboveAdapter.getInnerAdapter().getItemCount());
                            }
                        }
                        // The shown page reloads when it holds another URL or its header has no
                        // height yet.
                        if (aboveHeader != null && pageIndex < dataItems.size()) {
                            String url = dataItems.get(pageIndex).summary;
                            if (!url.equals(aboveHeader.getUrl()) || headerHeight == 0) {
                                aboveHeader.loadUrl(url, "");
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }

                    // Preloads the next item into the hidden below page so the next flip shows it
                    // without waiting.
                    if (pageIndex + 1 < dataItems.size()) {
                        String url = dataItems.get(pageIndex + 1).summary;
                        if (!url.equals(belowHeader.getUrl())) {
                            belowHeader.loadUrl(url, "");
                        }
                    }

                    // The footer names the next item's title; on the last item it shows the end
                    // text only if isNoMoreData, and otherwise keeps its old title.
                    if (currentPage + 1 < dataItems.size()) {
                        FileLog.logInfo(TAG, "currentPage:" + currentPage + " next:" + dataItems.get(currentPage + 1).title);
                        aboveFooter.setNextTitle(dataItems.get(currentPage + 1).title);
                    } else {
                        if (isNoMoreData()) {
                            aboveFooter.setNextTitle(getString(R.string.news_continus_data_end));
                        }
                    }

                    // itemType acts as the approve count: 0 hides the number and its divider,
                    // anything else shows it.
                    if (dataItems.get(currentPage).itemType == 0) {
                        aboveDivider.setVisibility(View.GONE);
                        aboveApproveText.setVisibility(View.GONE);
                    } else {
                        aboveDivider.setVisibility(View.VISIBLE);
                        aboveApproveText.setVisibility(View.VISIBLE);
                    }
                    aboveApproveText.setText(dataItems.get(currentPage).itemType + "");
                    if (dataItems.get(currentPage).hasImage) {
                        aboveCheckedImage.setImageResource(R.drawable.news_zan_yes);
                        aboveApproveDesText.setText(getString(R.string.news_zan_yes));
                    } else {
                        aboveCheckedImage.setImageResource(R.drawable.news_zan_no);
                        aboveApproveDesText.setText(getString(R.string.news_zan_no));
                    }
                    aboveScrollY = 0;
                } else {
                    // Same steps as the above branch with the roles swapped: tip row, loading its
                    // own item, preloading the next into the above page, footer and approve
                    // widgets.
                    try {
                        int headerHeight = belowHeader.getHeight();
                        if (headerHeight > 0) {
                            int paddingBottom = 0;
                            if (headerHeight > 0 && belowRecycler.getHeight() > headerHeight + 120) {
                                paddingBottom = belowRecycler.getHeight() - headerHeight - 120;
                            }
                            if (belowItems.size() == 0) {
                                ContinueReadItem item = new ContinueReadItem();
                                item.text = getNextTips();
                                item.height = paddingBottom;
                                belowItems.add(item);
                                belowAdapter.notifyItemInserted(belowAdapter.getItemCount());
                            } else {
                                ContinueReadItem item = belowItems.get(0);
                                item.text = getNextTips();
                                if (item.height != paddingBottom) {
                                    item.height = paddingBottom;
                                }
                                belowAdapter.notifyItemChanged(belowAdapter.getInnerAdapter().getItemCount());
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    int headerHeight = belowHeader.getHeight();
                    int listHeight = belowRecycler.getHeight();
                    int itemCount = belowAdapter.getItemCount();
                    int childCount = belowRecycler.getChildCount();

                    if (belowHeader != null && pageIndex < dataItems.size()) {
                        String url = dataItems.get(pageIndex).summary;
                        if (!url.equals(belowHeader.getUrl()) || headerHeight == 0) {
                            belowHeader.loadUrl(url, "");
                        }
                    }

                    if (pageIndex + 1 < dataItems.size()) {
                        String url = dataItems.get(pageIndex + 1).summary;
                        if (!url.equals(aboveHeader.getUrl())) {
                            aboveHeader.loadUrl(url, "");
                        }
                    }

                    if (currentPage + 1 < dataItems.size()) {
                        FileLog.logInfo(TAG, "currentPage:" + currentPage + " next:" + dataItems.get(currentPage + 1).title);
                        belowFooter.setNextTitle(dataItems.get(currentPage + 1).title);
                    } else {
                        if (isNoMoreData()) {
                            belowFooter.setNextTitle(getString(R.string.news_continus_data_end));
                        }
                    }

                    if (dataItems.get(currentPage).itemType == 0) {
                        belowDivider.setVisibility(View.GONE);
                        belowApproveText.setVisibility(View.GONE);
                    } else {
                        belowDivider.setVisibility(View.VISIBLE);
                        belowApproveText.setVisibility(View.VISIBLE);
                    }
                    belowApproveText.setText(dataItems.get(currentPage).itemType + "");
                    if (dataItems.get(currentPage).hasImage) {
                        belowCheckedImage.setImageResource(R.drawable.news_zan_yes);
                        belowApproveDesText.setText(getString(R.string.news_zan_yes));
                    } else {
                        belowCheckedImage.setImageResource(R.drawable.news_zan_no);
                        belowApproveDesText.setText(getString(R.string.news_zan_no));
                    }
                    belowScrollY = 0;
                }

                // Hands currentPage to checkLoadMore in the base class after each flip, shown page
                // either way.
                checkLoadMore(currentPage);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Shows or hides the top bar's right button; when visible, tapping it calls showPopup. It does
     * nothing once the screen is finishing or before the top bar exists.
     */
    private void shareToWeixin(boolean visible) {
        if (isFinishing()) {
            return;
        }
        if (topbar == null) {
            return;
        }

        topbar.setRightImageViewVisible(visible);
        if(visible) {
            topbar.setRightEdgeImageView(true,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showPopup();
                        }
                    }, R.drawable.news_web_dot);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same settling as the back arrow: approve delta, read progress, header release; here it
        // runs after super.onBackPressed.
        if (dataItems.get(currentPage).itemType != currentApproveNum) {
            reportStat(dataItems.get(currentPage).title, dataItems.get(currentPage).itemType - currentApproveNum);
        }
        reportReadProgress();
        if (aboveHeader != null) {
            aboveHeader.release();
        }
        if (belowHeader != null) {
            belowHeader.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActiveCounter.getInstance().decrement();
        // After 700 ms, a background task kills this process if no screen counted by ActiveCounter
        // is alive; a screen opened within that time raises the count and keeps it running.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (ActiveCounter.getInstance().getCount() == 0) {
                            android.os.Process.killProcess(android.os.Process.myPid());
                        }
                    }
                });
            }
        }, 700);
    }

    @Override
    protected String getShareTitle() {
        // Share text comes from the current item: title, publishDate as description, summary as
        // the URL.
        return dataItems.get(currentPage).title;
    }

    @Override
    protected String getShareDesc() {
        return dataItems.get(currentPage).publishDate;
    }

    @Override
    protected String getShareUrl() {
        return dataItems.get(currentPage).summary;
    }

    @Override
    protected String getLastContext() {
        return dataItems.get(currentPage).source;
    }

    @Override
    protected boolean scrollToEdge(boolean bottom) {
        // Both edge and load queries go to the header of the shown page, so they follow the flips.
        return viewFlipper.getCurrentView() == aboveView ? aboveHeader.handleBack(bottom) : belowHeader.handleBack(bottom);
    }

    @Override
    protected boolean hasMoreToShow() {
        return viewFlipper.getCurrentView() == aboveView ? aboveHeader.isLoadFinished() : belowHeader.isLoadFinished();
    }

    @Override
    protected void onDataLoaded() {
        // Runs on the UI thread because the base class may call it from another thread and it
        // touches views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only a list still in its refreshing state means the user is waiting for this
                // data. Otherwise the new items just extend dataItems and the page stays. The
                // steps follow loadAboveNext: the progress report, the counters, then compressShareImage, which
                // needs the incremented currentPage, then the exposure report and the flip.
                if (aboveRefreshList != null && aboveRefreshList.isRefreshing()) {
                    // Ends the spinner before the flip so the new page isn't shown mid-refresh.
                    aboveRefreshList.onRefreshComplete();
                    reportReadProgress();
                    pageIndex++;
                    currentPage++;
                    compressShareImage();
                    readProgress = 0;
                    readStartTime = System.currentTimeMillis();
                    FileLog.logInfo(TAG, "mCurrentPage++:" + currentPage);
                    NewsContinueReadDataItem dataItem = dataItems.get(currentPage);
                    reportExposure(positionId, dataItem.title, basePosition + currentPage, dataItem.link, dataItem.sequence, loadMoreFlag);
                    viewFlipper.showNext();
                } else if (belowRefreshList != null && belowRefreshList.isRefreshing()) {
                    belowRefreshList.onRefreshComplete();
                    reportReadProgress();
                    pageIndex++;
                    currentPage++;
                    compressShareImage();
                    readProgress = 0;
                    readStartTime = System.currentTimeMillis();
                    FileLog.logInfo(TAG, "mCurrentPage++:" + currentPage);
                    NewsContinueReadDataItem dataItem = dataItems.get(currentPage);
                    reportExposure(positionId, dataItem.title, basePosition + currentPage, dataItem.link, dataItem.sequence, loadMoreFlag);
                    viewFlipper.showNext();
                }
            }
        });
    }

    @Override
    protected void onDataLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The above page is handled only when it is shown; otherwise the below list's
                // branch runs whenever that list exists.
                if (aboveRefreshList != null && viewFlipper.getCurrentView() == aboveView) {
                    if (aboveRefreshList.isRefreshing()) {
                        aboveRefreshList.onRefreshComplete();
                        // The end toast is shown only if the user was pulling and the current item
                        // is the last in dataItems.
                        if (currentPage == dataItems.size() - 1) {
                            Toast.makeText(NewsContinueReadV5AboveActivity.this, getString(R.string.news_continus_data_end), Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (currentPage == dataItems.size() - 1) {
                        aboveFooter.setNextTitle(getString(R.string.news_continus_data_end));
                    }
                    // openCalendarHistory rewrites the above tip row so its text becomes the end
                    // text when there is no more data.
                    openCalendarHistory();
                } else if (belowRefreshList != null) {
                    if (belowRefreshList.isRefreshing()) {
                        if (currentPage == dataItems.size() - 1) {
                            Toast.makeText(NewsContinueReadV5AboveActivity.this, getString(R.string.news_continus_data_end), Toast.LENGTH_SHORT).show();
                        }
                        belowRefreshList.onRefreshComplete();
                    }
                    if (currentPage == dataItems.size() - 1) {
                        belowFooter.setNextTitle(getString(R.string.news_continus_data_end));
                    }
                    // showLoadingDialog rewrites the below tip row, the same way
                    // openCalendarHistory does for the above page.
                    showLoadingDialog();
                }
            }
        });
    }

    /**
     * Builds the above page's view tree for the item at currentPage (0 on the first call), sets
     * currentApproveNum as that item's baseline, and wires the approve button, next button,
     * pull-up, header listener and scroll tracking.
     */
    private View createAboveView(String url) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.news_continue_read_single, null);
        aboveApproveText = view.findViewById(R.id.approve);
        aboveApproveText.setText(dataItems.get(currentPage).itemType + "");
        aboveApproveDesText = view.findViewById(R.id.approveDes);
        aboveCheckedImage = view.findViewById(R.id.checked);
        aboveDivider = view.findViewById(R.id.approveshuxian);
        aboveNextTips = view.findViewById(R.id.nextviewtips);
        aboveNextTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboveNextTips.setVisibility(View.GONE);
            }
        });
        if (dataItems.get(currentPage).hasImage) {
            aboveCheckedImage.setImageResource(R.drawable.news_zan_yes);
            aboveApproveDesText.setText(getString(R.string.news_zan_yes));
        } else {
            aboveCheckedImage.setImageResource(R.drawable.news_zan_no);
            aboveApproveDesText.setText(getString(R.string.news_zan_no));
        }
        // Sets the baseline from which a later approve delta is measured; without it the first
        // item's change would be measured against 0.
        currentApproveNum = dataItems.get(currentPage).itemType;
        FileLog.logInfo(TAG, "mCurrentApproveNum赋值:" + currentApproveNum + " " + currentPage + " " + dataItems.get(currentPage).title);
        if (dataItems.get(currentPage).itemType == 0) {
            aboveDivider.setVisibility(View.GONE);
            aboveApproveText.setVisibility(View.GONE);
        } else {
            aboveDivider.setVisibility(View.VISIBLE);
            aboveApproveText.setVisibility(View.VISIBLE);
        }

        View approve = view.findViewById(R.id.approves);
        approve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap marks the item approved and raises its count by one; every tap adds one,
                // so repeat taps count more than once.
                vibrator.vibrate(100);
                dataItems.get(currentPage).hasImage = true;
                aboveCheckedImage.setImageResource(R.drawable.news_zan_yes);
                aboveApproveDesText.setText(getString(R.string.news_zan_yes));
                dataItems.get(currentPage).itemType += 1;
                aboveApproveText.setText(dataItems.get(currentPage).itemType + "");
                aboveDivider.setVisibility(View.VISIBLE);
                aboveApproveText.setVisibility(View.VISIBLE);
            }
        });

        View nextNews = view.findViewById(R.id.nextNews);
        nextNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button moves on without a pull, so autoShowNext is false and the exposure
                // report records that.
                loadAboveNext(false);
                NewsBroadcaster.sendShowGuideBroadcast();
            }
        });

        aboveRefreshList = view.findViewById(R.id.list);
        RecyclerView mReflashError = aboveRefreshList.getRefreshableView();
        ContinueReadAdapter adapter = new ContinueReadAdapter(this);
        adapter.setItems(aboveItems);
        // Only pulling up from the end is allowed; pull-down is a no-op.
        aboveRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        aboveFooter = new NewsMoreLoadingLayout(this);
        // The footer shows the next title when one is loaded, the end text when isNoMoreData, and
        // a wait text otherwise.
        if (currentPage + 1 >= dataItems.size()) {
            if (isNoMoreData()) {
                aboveFooter.setNextTitle(getString(R.string.news_continus_data_end));
            } else {
                aboveFooter.setNextTitle(getString(R.string.pull_to_wait_for_next_one));
            }
        } else {
            aboveFooter.setNextTitle(dataItems.get(currentPage + 1).title);
        }
        aboveRefreshList.setFooterLayout(aboveFooter);
        aboveRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadAboveNext(true);
            }
        });

        // The wrapper lets HeaderAttacher put the SampleHeader above the ContinueReadAdapter rows.
        aboveAdapter = new WrapperAdapter(adapter);
        mReflashError.setAdapter(aboveAdapter);
        aboveRecycler = mReflashError;
        ((SimpleItemAnimator) aboveRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        aboveRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mReflashError.setLayoutManager(new LinearLayoutManager(this));
        aboveHeader = new SampleHeader(this);
        if (!TextUtils.isEmpty(url)) {
            aboveHeader.loadUrl(url, "");
        }
        aboveHeader.setWebViewListener(new SampleHeader.WebViewListener() {
            @Override
            public void onTitleChanged(String title) {

            }

            @Override
            public void onLoadingStateChanged(boolean showLoading) {

            }

            @Override
            public void onPageLoaded() {
                //重置列表滚动状态
                aboveRecycler.scrollToPosition(0);
                if (viewFlipper.getCurrentView() == aboveView) {
                    // Refreshes the tip row only when the above page is the shown one, since its
                    // padding depends on the new header height.
                    openCalendarHistory();
                }
                //向后预加载下一页内容
                int headerHeight = aboveHeader.getHeight();
                // Restarts the read timer once the shown article has loaded, so load time isn't
                // counted as reading.
                if (belowHeader != null && (viewFlipper.getCurrentView() == aboveView)) {
                    readStartTime = System.currentTimeMillis();
                    // Preloads the next item into the hidden below page unless it already holds
                    // that URL.
                    if (currentPage == pageIndex && pageIndex + 1 < dataItems.size()) {
                        String url = dataItems.get(pageIndex + 1).summary;
                        if (!url.equals(belowHeader.getUrl())) {
                            belowHeader.loadUrl(url, "");
                        }
                    }
                }
            }
        });

        HeaderAttacher.attach(mReflashError, aboveHeader);

        mReflashError.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only the shown page counts scroll, so layout passes of the hidden page don't
                // touch the shared progress.
                if (viewFlipper.getCurrentView() == aboveView) {
                    aboveScrollY += dy;
                    int headerHeight = aboveHeader.getHeight();
                    if (headerHeight > 0) {
                        //滑动到页面0.7倍时，显示引导
                        if (((double) aboveScrollY + (double) aboveRefreshList.getHeight()) > headerHeight * 0.7 && !hasShowGuide) {
                            aboveNextTips.setVisibility(View.VISIBLE);
                            hasShowGuide = true;
                            NewsBroadcaster.sendShowGuideBroadcast();
                        }
                    }
                    if(headerHeight > 0) {
                        // Progress is the article fraction up to the bottom of the view: scrollY
                        // 600 and list 1200 over a 3000 px header gives 0.6, capped at 1.0 and
                        // kept only if larger than before.
                        float newReadProgress = (float) (aboveScrollY + aboveRefreshList.getHeight()) / (headerHeight * 1.0f);
                        if(newReadProgress >= 1.0f) {
                            newReadProgress = 1.0f;
                        }
                        if(newReadProgress > readProgress) {
                            readProgress = newReadProgress;
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        aboveAdapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Moves to the next item from the above page. Without a next item, isNoMoreData ends the pull
     * with the end toast; otherwise the pull is left refreshing and loadMoreFlag is set so
     * onDataLoaded can finish the move.
     */
    private void loadAboveNext(boolean autoShowNext) {
        if (currentPage + 1 >= dataItems.size()) {
            if (isNoMoreData()) {
                aboveRefreshList.onRefreshComplete();
                Toast.makeText(NewsContinueReadV5AboveActivity.this, getString(R.string.news_continus_data_end), Toast.LENGTH_SHORT).show();
            } else {
                loadMoreFlag = autoShowNext;
                Toast.makeText(this, "等待加载数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            aboveRefreshList.onRefreshComplete();
            // Progress is reported before the counters move so it goes to the item being left, and
            // readProgress is cleared only after.
            reportReadProgress();
            pageIndex++;
            currentPage++;
            // compressShareImage must come after the increment: it reads the item left at
            // currentPage - 1 and sets the baseline from the new currentPage.
            compressShareImage();
            readProgress = 0;
            readStartTime = System.currentTimeMillis();
            // The flip shows the below page; the rest of its setup waits for the in-animation to
            // end.
            viewFlipper.showNext();
            NewsContinueReadDataItem dataItem = dataItems.get(currentPage);
            reportExposure(positionId, dataItem.title, basePosition + currentPage, dataItem.link, dataItem.sequence, autoShowNext);
        }
    }

    /**
     * Adds or updates the above page's one tip row with the current next-tip text and a padding
     * that fills the space under a short article; the notify calls are wrapped so a failed notify
     * is only logged.
     */
    private void openCalendarHistory() {
        int headerHeight = aboveHeader.getHeight();
        int paddingBottom = 0;
        if (headerHeight > 0 && aboveRecycler.getHeight() > headerHeight + 120) {
            paddingBottom = aboveRecycler.getHeight() - headerHeight - 120;
        }
        if (aboveItems.size() == 0) {
            ContinueReadItem item = new ContinueReadItem();
            item.text = getNextTips();
            item.height = paddingBottom;
            aboveItems.add(item);
            try {
                aboveAdapter.notifyItemInserted(aboveAdapter.getItemCount());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else {
            ContinueReadItem item = aboveItems.get(0);
            item.text = getNextTips();
            if (item.height != paddingBottom) {
                item.height = paddingBottom;
            }
            try {
                aboveAdapter.notifyItemChanged(aboveAdapter.getInnerAdapter().getItemCount());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as openCalendarHistory but for the below page, and its notify calls aren't wrapped in a
     * catch.
     */
    private void showLoadingDialog() {
        int headerHeight = belowHeader.getHeight();
        int paddingBottom = 0;
        if (headerHeight > 0 && belowRecycler.getHeight() > headerHeight + 120) {
            paddingBottom = belowRecycler.getHeight() - headerHeight - 120;
        }
        if (belowItems.size() == 0) {
            ContinueReadItem item = new ContinueReadItem();
            item.text = getNextTips();
            item.height = paddingBottom;
            belowItems.add(item);
            belowAdapter.notifyItemInserted(belowAdapter.getItemCount());
        } else {
            ContinueReadItem item = belowItems.get(0);
            item.text = getNextTips();
            if (item.height != paddingBottom) {
                item.height = paddingBottom;
            }
            belowAdapter.notifyItemChanged(belowAdapter.getInnerAdapter().getItemCount());
        }
    }

    /**
     * Returns the end text only on the last loaded item when isNoMoreData; otherwise, including
     * while more data may still come, it asks the user to pull for the next one.
     */
    private String getNextTips() {
        if (currentPage + 1 >= dataItems.size()) {
            if (isNoMoreData()) {
                return getString(R.string.news_continus_data_end);
            }
        }
        return getString(R.string.pull_to_see_next_one);
    }

    /**
     * Builds the below page like createAboveView, but leaves the approve count, its baseline and
     * the footer title empty until a flip end fills them for the item shown.
     */
    private View createBelowView(String url) {
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.news_continue_read_single, null);
        belowApproveText = view.findViewById(R.id.approve);
        belowCheckedImage = view.findViewById(R.id.checked);
        belowApproveDesText = view.findViewById(R.id.approveDes);
        belowDivider = view.findViewById(R.id.approveshuxian);
        belowNextTips = view.findViewById(R.id.nextviewtips);
        belowNextTips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                belowNextTips.setVisibility(View.GONE);
            }
        });
        View approve2 = view.findViewById(R.id.approves);
        approve2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                vibrator.vibrate(100);
                dataItems.get(currentPage).hasImage = true;
                belowCheckedImage.setImageResource(R.drawable.news_zan_yes);
                belowApproveDesText.setText(getString(R.string.news_zan_yes));
                dataItems.get(currentPage).itemType += 1;
                belowApproveText.setText(dataItems.get(currentPage).itemType + "");
                belowDivider.setVisibility(View.VISIBLE);
                belowApproveText.setVisibility(View.VISIBLE);
            }
        });

        View nextNews2 = view.findViewById(R.id.nextNews);
        nextNews2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadBelowNext(false);
                NewsBroadcaster.sendShowGuideBroadcast();
            }
        });

        belowRefreshList = view.findViewById(R.id.list);
        RecyclerView mReflashError2 = belowRefreshList.getRefreshableView();
        ContinueReadAdapter adapter2 = new ContinueReadAdapter(this);
        adapter2.setItems(belowItems);
        belowAdapter = new WrapperAdapter(adapter2);
        mReflashError2.setAdapter(belowAdapter);

        belowRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        belowFooter = new NewsMoreLoadingLayout(this);
        // The title stays empty until the first flip end sets the next title or the end text.
        belowFooter.setNextTitle("");
        belowRefreshList.setFooterLayout(belowFooter);
        belowRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadBelowNext(true);
            }
        });
        mReflashError2.setLayoutManager(new LinearLayoutManager(this));

        belowRecycler = mReflashError2;
        belowRecycler.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((SimpleItemAnimator) belowRecycler.getItemAnimator()).setSupportsChangeAnimations(false);
        belowHeader = new SampleHeader(this);
        if (!TextUtils.isEmpty(url)) {
            belowHeader.loadUrl(url, "");
        }
        belowHeader.setWebViewListener(new SampleHeader.WebViewListener() {
            @Override
            public void onTitleChanged(String title) {

            }

            @Override
            public void onLoadingStateChanged(boolean showLoading) {

            }

            @Override
            public void onPageLoaded() {
                //重置列表滚动状态
                belowRecycler.scrollToPosition(0);
                // Refreshes the below tip row only when the below page is the shown one.
                if (viewFlipper.getCurrentView() == belowView) {
                    showLoadingDialog();
                }
                //向后预加载下一页内容
                int headerHeight = belowHeader.getHeight();
                if (aboveHeader != null && (viewFlipper.getCurrentView() == belowView)) {
                    readStartTime = System.currentTimeMillis();
                    if (currentPage == pageIndex && pageIndex + 1 < dataItems.size()) {
                        String url = dataItems.get(pageIndex + 1).summary;
                        if (!url.equals(aboveHeader.getUrl())) {
                            aboveHeader.loadUrl(url, "");
                        }
                    }
                }
            }
        });

        HeaderAttacher.attach(mReflashError2, belowHeader);

        mReflashError2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (viewFlipper.getCurrentView() == belowView) {
                    belowScrollY += dy;
                    int headerHeight = belowHeader.getHeight();
                    if (headerHeight > 0) {
                        //滑动到页面0.7倍时，显示引导
                        if (((double) belowScrollY + (double) belowRefreshList.getHeight()) > headerHeight * 0.7 && !hasShowGuide) {
                            belowNextTips.setVisibility(View.VISIBLE);
                            hasShowGuide = true;
                            NewsBroadcaster.sendShowGuideBroadcast();
                        }
                    }

                    if(headerHeight > 0) {
                        float newReadProgress = (float) (belowScrollY + belowRefreshList.getHeight()) / (headerHeight * 1.0f);
                        if(newReadProgress >= 1.0f) {
                            newReadProgress = 1.0f;
                        }
                        if(newReadProgress > readProgress) {
                            readProgress = newReadProgress;
                        }
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        belowAdapter.notifyDataSetChanged();
        return view;
    }

    /**
     * Moves to the next item from the below page, with the same wait, report and counter steps as
     * loadAboveNext.
     */
    private void loadBelowNext(boolean autoShowNext) {
        if (currentPage + 1 >= dataItems.size()) {
            if (isNoMoreData()) {
                belowRefreshList.onRefreshComplete();
                Toast.makeText(NewsContinueReadV5AboveActivity.this, getString(R.string.news_continus_data_end), Toast.LENGTH_SHORT).show();
            } else {
                loadMoreFlag = autoShowNext;
                Toast.makeText(this, "等待加载数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            belowRefreshList.onRefreshComplete();
            reportReadProgress();
            pageIndex++;
            currentPage++;
            compressShareImage();
            readProgress = 0;
            readStartTime = System.currentTimeMillis();
            // The flip shows the above page again; setup for its new item waits for the animation
            // to end.
            viewFlipper.showNext();
            NewsContinueReadDataItem dataItem = dataItems.get(currentPage);
            reportExposure(positionId, dataItem.title, basePosition + currentPage, dataItem.link, dataItem.sequence, autoShowNext);
        }
    }

    /**
     * Reports the approve delta of the item just left (currentPage - 1) if its count changed, then
     * sets the baseline to the new current item's count; it needs currentPage of at least 1.
     */
    private void compressShareImage() {
        if (dataItems.get(currentPage - 1).itemType != currentApproveNum) {
            FileLog.logInfo(TAG, dataItems.get(currentPage - 1).title + ":" + dataItems.get(currentPage - 1).itemType
                    + "  " + currentApproveNum + " currentPage:" + (currentPage - 1));
            reportStat(dataItems.get(currentPage - 1).title, dataItems.get(currentPage - 1).itemType - currentApproveNum);
        }
        currentApproveNum = dataItems.get(currentPage).itemType;
        FileLog.logInfo(TAG, "mCurrentPage++:" + currentPage);
    }

    private void reportReadProgress() {
        // With no scroll seen, progress is estimated from what the first screen shows: a 1200 px
        // list over a 3000 px header gives 0.4; with no header height it stays 0.
        if (readProgress == 0) {
            if (viewFlipper.getCurrentView() == aboveView) {
                int headerHeight = aboveHeader.getHeight();
                if (headerHeight > 0) {
                    if (aboveRefreshList.getHeight() > 0) {
                        readProgress = ((float) aboveRefreshList.getHeight()) / (headerHeight * 1.0f);
                    }
                }
            } else {
                int headerHeight = belowHeader.getHeight();
                if (headerHeight > 0) {
                    if (belowRefreshList.getHeight() > 0) {
                        readProgress = ((float) belowRefreshList.getHeight()) / (headerHeight * 1.0f);
                    }
                }
            }
        }
        // Sends the current item's summary URL and title with the progress and the time since
        // readStartTime in ms.
        reportRead(dataItems.get(currentPage).summary, dataItems.get(currentPage).title, positionId, readProgress, System.currentTimeMillis() - readStartTime);
    }
}
