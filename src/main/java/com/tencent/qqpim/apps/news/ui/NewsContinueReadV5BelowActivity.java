/*
 * Shows a run of news items one at a time using two pull-to-refresh lists that take turns. The
 * visible list shows the current item's page in its SampleHeader, and the hidden list preloads the
 * following item, so a pull from the bottom or the next button can swap them at once. Each swap
 * reports reading depth and time, the like delta and an exposure for the new item, then resets the
 * per-item scroll and timing state. When a pull reaches the last loaded item with more data
 * expected, the list is left refreshing until onDataLoaded or onDataLoadFailed finishes or ends
 * the move. A shared ActiveCounter is raised in initViews and lowered in onDestroy, and the
 * process is killed shortly after it reaches zero.
 */
package com.tencent.qqpim.apps.news.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import recyclerwrap.HeaderAttacher;
import recyclerwrap.WrapperAdapter;
import executor.BackgroundExecutor;
import app.news.NewsBroadcaster;
import com.tencent.qqpim.R;
import com.tencent.belnonor.apps.news.ui.components.SampleHeader;
import com.tencent.belnonor.ui.components.AndroidLTopbar;
import com.tencent.qqpim.ui.pulltorefresh.PullToRefreshBase;
import com.tencent.qqpim.ui.pulltorefresh.PullToRefreshRecyclerView;
import com.tencent.wscl.wslib.platform.FileLog;
import feature.flags.FeatureFlags;

import java.util.ArrayList;
import com.tencent.belnonor.apps.news.ui.ActiveCounter;
import com.tencent.belnonor.apps.news.ui.ContinueReadAdapter;
import com.tencent.belnonor.apps.news.ui.ContinueReadItem;
import com.tencent.belnonor.apps.news.ui.NewsContinueReadBaseActivity;
import com.tencent.belnonor.apps.news.ui.NewsContinueReadDataItem;

public class NewsContinueReadV5BelowActivity extends NewsContinueReadBaseActivity {

    private ImageView likeIcon;

    private TextView likeDesView;

    private TextView likeCountView;

    /**
     * Like count of the current item at the moment refreshLikeBar showed it. itemType minus this
     * value is the number of likes added on this page. For example, 5 on arrival and two taps give
     * 7 - 5 = 2 for reportStat.
     */
    private int currentLikeCount;

    private AndroidLTopbar mTopbar;

    /**
     * The two lists swap roles on every move. The VISIBLE one shows dataItems[currentIndex] and
     * the INVISIBLE one holds the preloaded next page. Most handlers choose their list, header,
     * footer and scroll counter by testing pullList1's visibility.
     */
    private PullToRefreshRecyclerView pullList1;

    private PullToRefreshRecyclerView pullList2;

    private RecyclerView recyclerView1 = null;

    private RecyclerView recyclerView2 = null;

    private ContinueReadAdapter adapter1 = null;

    private ContinueReadAdapter adapter2 = null;

    private WrapperAdapter wrappedAdapter1 = null;

    private WrapperAdapter wrappedAdapter2 = null;

    /**
     * Footer shown while pulling. Its next title is the following item's imageUrl, or the end text
     * once isNoMoreData reports that nothing more will come.
     */
    private NewsMoreLoadingLayout footer1;

    private NewsMoreLoadingLayout footer2;

    /**
     * Backing rows for adapter1. updateWrapper1Items adds a row only when this list is empty, so
     * it holds at most the single tail row.
     */
    private ArrayList<ContinueReadItem> items1 = new ArrayList<>();

    private ArrayList<ContinueReadItem> items2 = new ArrayList<>();

    /**
     * Starts at 0 like currentIndex and is incremented in the same steps, so the two stay equal in
     * this class. Header preloading reads it as the item the visible header must show.
     */
    private int nextIndex = 0;

    /**
     * Index into dataItems of the item on screen. Every move checks currentIndex + 1 <
     * dataItems.size() before incrementing, so it never passes the last loaded item.
     */
    private int currentIndex = 0;

    /**
     * Guide label shown when reading passes 70% of a page while hasShowGuide is false. It is
     * hidden on tap and on every move.
     */
    private TextView nextTips;

    private SampleHeader sampleHeader1;

    private SampleHeader sampleHeader2;

    /**
     * Sum of dy seen by list 1's scroll listener while list 1 is visible, which is the offset from
     * the top of its page. It is reset to 0 each time list 1 becomes the visible list again.
     */
    private int scrollLength1 = 0;

    /**
     * Keeps the needScroll value of a pull that hit the end of loaded data, so advanceFromList1 or
     * advanceFromList2 can pass it to reportExposure once data arrives.
     */
    private boolean pendingLoadEnd;

    private int scrollLength2 = 0;

    /**
     * Start of reading time for the current item. It is reset on each move and when the visible
     * header finishes loading, and reportReading subtracts it from the current time.
     */
    private long startTime = 0;

    /**
     * Deepest fraction of the current page seen, from 0 to 1, shared by both lists because only
     * one is visible at a time. A value of 0 means no scroll was recorded and makes reportReading
     * estimate it instead.
     */
    private float readRatio = 0f;

    private View likeDivider;

    private Vibrator vibrator;

    /**
     * Sets up list 1 with its footer, adapter chain and a SampleHeader loaded with the first
     * item's summary, so dataItems must hold at least one item before this runs. Its header and
     * scroll listeners keep firing while list 1 is hidden and preloading, which is why each of
     * them first checks visibility.
     */
    private void openCalendarHistory() {

        // Only pulling up from the bottom is enabled, and onPullUpToRefresh is the trigger for
        // moving to the next item.
        pullList1.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullList1.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadNext1(true);
            }
        });
        footer1 = new NewsMoreLoadingLayout(this);
        // At start currentIndex is 0, so the footer names item 1 when it exists. With a single
        // item, the footer starts blank rather than with the end text.
        if (currentIndex + 1 < dataItems.size()) {
            footer1.setNextTitle(dataItems.get(currentIndex + 1).imageUrl);
        } else {
            footer1.setNextTitle("");
        }
        pullList1.setFooterLayout(footer1);

        recyclerView1 = pullList1.getRefreshableView();
        adapter1 = new ContinueReadAdapter(NewsContinueReadV5BelowActivity.this);
        adapter1.setItems(items1);
        // The inner adapter renders items1. The wrapper is what the RecyclerView and every notify
        // call in this class use.
        wrappedAdapter1 = new WrapperAdapter(adapter1);
        recyclerView1.setAdapter(wrappedAdapter1);

        recyclerView1.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView1.setLayoutManager(new LinearLayoutManager(NewsContinueReadV5BelowActivity.this));

        //头加载
        sampleHeader1 = new SampleHeader(this);
        sampleHeader1.loadUrl(dataItems.get(0).summary, "");
        sampleHeader1.setWebViewListener(new SampleHeader.WebViewListener() {
            @Override
            public void onLoadingStateChanged(boolean loading) {
                // The loading flag is passed as scrollToEdge's atTop argument. Every loading
                // change therefore records a stat and is forwarded to the visible header's
                // handleBack.
                scrollToEdge(loading);
            }

            @Override
            public void onTitleChanged(String title) {
            }

            @Override
            public void onPageLoaded() {
                FileLog.logInfo(NewsContinueReadV5BelowActivity.class.getSimpleName(), "head1 load完");
                recyclerView1.scrollToPosition(0);
                // A page that finishes loading in the hidden list is only a preload. The timer,
                // tail row and follow-up preload are set up only for the list on screen.
                if (pullList1.getVisibility() == View.VISIBLE) {
                    startTime = System.currentTimeMillis();
                    FileLog.logInfo(NewsContinueReadV5BelowActivity.class.getSimpleName(), "mRecyclerView1 可见 " + nextIndex);
                    recyclerView1.setVisibility(View.VISIBLE);
                    // The header now has its real height, so the tail row can be sized against it.
                    updateWrapper1Items();
                    if (sampleHeader2 != null) {
                        if (currentIndex == nextIndex) {//调了下一条的时候，需要重新取下一条的数据
                            // Preloads the item after the current one into header 2, skipping the
                            // load when header 2 already holds that URL. At start, with both
                            // indexes at 0, this is what loads item 1 into header 2, provided
                            // header 2 already exists.
                            if (nextIndex + 1 < dataItems.size()) {
                                String url = dataItems.get(nextIndex + 1).summary;
                                if (!url.equals(sampleHeader2.getUrl())) {
                                    FileLog.logInfo(TAG4, "238 sampleHeader2开始reload");
                                    sampleHeader2.loadUrl(url, "");
                                }
                            }
                        }
                    }
                } else {
                    FileLog.logInfo(NewsContinueReadV5BelowActivity.class.getSimpleName(), "mRecyclerView1 不可见 " + nextIndex);
                }
            }
        });
        HeaderAttacher.attach(recyclerView1, sampleHeader1);
        recyclerView1.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (pullList1.getVisibility() == View.VISIBLE) {
                    // dy is positive when the content scrolls toward the bottom of the page, so
                    // the sum tracks how far the page has been scrolled.
                    scrollLength1 += dy;
                    FileLog.logInfo(TAG4, "mScrollLength1:" + scrollLength1 + " dy:" + dy);
                    int webViewHeight = sampleHeader1.getHeight();
                    // Worked example: with a 2000 px header, a 1000 px list and 450 px scrolled,
                    // 1450 > 1400, so the guide shows and the broadcast goes out. hasShowGuide
                    // then blocks any repeat.
                    if (webViewHeight > 0 && scrollLength1 + recyclerView1.getHeight() > webViewHeight * 0.7 && !hasShowGuide) {
                        nextTips.setVisibility(View.VISIBLE);
                        hasShowGuide = true;
                        NewsBroadcaster.sendShowGuideBroadcast();
                    }
                    if (webViewHeight > 0) {
                        // Share of the page above the list's bottom edge, capped at 1 and kept as
                        // a running maximum. For example, 500 px scrolled with a 1000 px list over
                        // a 2000 px header gives 0.75, and scrolling back up does not lower it.
                        float ratio = (scrollLength1 + recyclerView1.getHeight()) / (webViewHeight * 1.0f);
                        if (ratio >= 1) {
                            ratio = 1.0f;
                        }
                        readRatio = ratio > readRatio ? ratio : readRatio;
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        wrappedAdapter1.notifyDataSetChanged();
    }

    /**
     * Mirrors openCalendarHistory for list 2, except the footer starts blank and the header starts
     * with an empty URL. sampleHeader1's onPageLoaded or loadNext1 later gives this header the
     * next item's page.
     */
    private void openCalendarHistoryList2() {
        pullList2.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullList2.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<RecyclerView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<RecyclerView> refreshView) {

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                loadNext2(true);
            }
        });

        footer2 = new NewsMoreLoadingLayout(this);
        footer2.setNextTitle("");
        pullList2.setFooterLayout(footer2);

        recyclerView2 = pullList2.getRefreshableView();
        adapter2 = new ContinueReadAdapter(NewsContinueReadV5BelowActivity.this);
        adapter2.setItems(items2);
        wrappedAdapter2 = new WrapperAdapter(adapter2);
        recyclerView2.setAdapter(wrappedAdapter2);
        recyclerView2.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        recyclerView2.setLayoutManager(new LinearLayoutManager(NewsContinueReadV5BelowActivity.this));

        //头加载
        sampleHeader2 = new SampleHeader(this);
        sampleHeader2.loadUrl("", "");
        sampleHeader2.setWebViewListener(new SampleHeader.WebViewListener() {
            @Override
            public void onLoadingStateChanged(boolean loading) {
                scrollToEdge(loading);
            }

            @Override
            public void onTitleChanged(String title) {
            }

            @Override
            public void onPageLoaded() {
                FileLog.logInfo(NewsContinueReadV5BelowActivity.class.getSimpleName(), "head2 load完");
                recyclerView2.scrollToPosition(0);
                // Same guard as list 1: only the list on screen restarts the timer, sizes its tail
                // row and preloads the following item into sampleHeader1.
                if (pullList2.getVisibility() == View.VISIBLE) {
                    startTime = System.currentTimeMillis();
                    FileLog.logInfo(NewsContinueReadV5BelowActivity.class.getSimpleName(), "mRecyclerView2 可见 " + "nextIndex:" + nextIndex + " currentPage:" + currentIndex);
                    recyclerView2.setVisibility(View.VISIBLE);
                    updateWrapper2Items();
                    if (sampleHeader1 != null) {
                        if (currentIndex == nextIndex) {//调了下一条的时候，需要重新取下一条的数据
                            if (nextIndex + 1 < dataItems.size()) {
                                String url = dataItems.get(nextIndex + 1).summary;
                                if (!url.equals(sampleHeader1.getUrl())) {
                                    FileLog.logInfo(TAG4, "359 sampleHeader1开始reload");
                                    sampleHeader1.loadUrl(url, "");
                                }
                            }

                        }
                    }
                }
            }
        });
        HeaderAttacher.attach(recyclerView2, sampleHeader2);
        recyclerView2.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (pullList2.getVisibility() == View.VISIBLE) {
                    // Same depth tracking as list 1, but on scrollLength2. The readRatio maximum
                    // is shared with list 1.
                    scrollLength2 += dy;
                    FileLog.logInfo(TAG4, "mScrollLength2:" + scrollLength2 + " dy:" + dy);
                    int webViewHeight = sampleHeader2.getHeight();
                    if (webViewHeight > 0 && scrollLength2 + recyclerView2.getHeight() > webViewHeight * 0.7 && !hasShowGuide) {
                        nextTips.setVisibility(View.VISIBLE);
                        hasShowGuide = true;
                        NewsBroadcaster.sendShowGuideBroadcast();
                    }
                    if (webViewHeight > 0) {
                        float ratio = (scrollLength2 + recyclerView2.getHeight()) / (webViewHeight * 1.0f);
                        if (ratio >= 1) {
                            ratio = 1.0f;
                        }
                        readRatio = ratio > readRatio ? ratio : readRatio;
                    }
                }
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        wrappedAdapter2.notifyDataSetChanged();
    }

    /**
     * Moves from list 1 to list 2. needScroll is true for a pull and false for the next button,
     * and it reaches reportExposure. At the last loaded item, the method either ends the pull with
     * the end toast or, while more data may come, leaves the pull running for onDataLoaded.
     */
    private void loadNext1(boolean needScroll) {
        if (currentIndex + 1 >= dataItems.size()) {
            if (isNoMoreData()) {
                pullList1.onRefreshComplete();
                Toast.makeText(NewsContinueReadV5BelowActivity.this, getString(R.string.news_continus_data_end), Toast.LENGTH_SHORT).show();
            } else {
                // Without onRefreshComplete the list stays refreshing, and that state is what
                // onDataLoaded tests before calling advanceFromList1.
                pendingLoadEnd = needScroll;
                Toast.makeText(NewsContinueReadV5BelowActivity.this, "等待加载数据", Toast.LENGTH_SHORT).show();
            }

        } else {

            pullList1.onRefreshComplete();
            pullList1.setVisibility(View.INVISIBLE);
            pullList2.setVisibility(View.VISIBLE);
            recyclerView2.setVisibility(View.VISIBLE);

            // Runs before the increment, so the reading stats are sent for the item being left.
            reportReading();

            currentIndex++;
            nextIndex++;
            // After the increment, currentIndex - 1 is the item being left. The like delta has to
            // be reported before refreshLikeBar overwrites currentLikeCount with the new item's
            // count.
            if (dataItems.get(currentIndex - 1).itemType != currentLikeCount) {
                reportStat(dataItems.get(currentIndex - 1).imageUrl, (dataItems.get(currentIndex - 1).itemType - currentLikeCount));
            }
            refreshLikeBar();
            // Resizes list 2's tail row for the header it now shows and refreshes its next or end
            // text.
            updateWrapper2Items();
            // The footer of the list now on screen names the item after the new current one. At
            // the end it gets the end text only when isNoMoreData is true; otherwise it keeps its
            // old title.
            if (currentIndex + 1 < dataItems.size()) {
                footer2.setNextTitle(dataItems.get(currentIndex + 1).imageUrl);
            } else {
                if (isNoMoreData()) {
                    footer2.setNextTitle(NewsContinueReadV5BelowActivity.this.getString(R.string.news_continus_data_end));
                }
            }
            // Header 2 must show the new current item, so it is reloaded when it holds another URL
            // or still has zero height. For example, moving from item 2 to item 3 of 6 makes
            // header 2 show item 3, and header 1 preloads item 4.
            if (sampleHeader2 != null) {
                if (nextIndex < dataItems.size()) {
                    String url = dataItems.get(nextIndex).summary;
                    if (!url.equals(sampleHeader2.getUrl()) || sampleHeader2.getHeight() == 0) {
                        FileLog.logInfo(TAG4, "183  sampleHeader2开始reload");
                        sampleHeader2.loadUrl(url, "");
                    }
                }
            }
            if (nextIndex + 1 < dataItems.size()) {
                String url = dataItems.get(nextIndex + 1).summary;
                if (!url.equals(sampleHeader1.getUrl())) {
                    FileLog.logInfo(TAG4, "189  sampleHeader1开始reload");
                    sampleHeader1.loadUrl(url, "");
                }
            }
            // checkLoadMore receives the new index. The lines after it start fresh depth and time
            // tracking for the list just shown.
            checkLoadMore(currentIndex);
            scrollLength2 = 0;
            readRatio = 0f;
            startTime = System.currentTimeMillis();
            NewsContinueReadDataItem ditem = dataItems.get(currentIndex);
            // The exposure position is basePosition + currentIndex; for example, a base of 10 and
            // an index of 3 give 13.
            reportExposure(positionId, ditem.imageUrl, basePosition + currentIndex, ditem.link, ditem.sequence, needScroll);
        }
        nextTips.setVisibility(View.GONE);
    }

    /**
     * Mirror of loadNext1, moving from list 2 back to list 1. The roles of the headers, footers,
     * tail rows and scroll counters are swapped.
     */
    private void loadNext2(boolean needScroll) {
        if (currentIndex + 1 >= dataItems.size()) {
            if (isNoMoreData()) {
                pullList2.onRefreshComplete();
                Toast.makeText(NewsContinueReadV5BelowActivity.this, NewsContinueReadV5BelowActivity.this.getString(R.string.news_continus_data_end), Toast.LENGTH_SHORT).show();
            } else {
                // Leaves list 2 refreshing so that onDataLoaded can finish the move through
                // advanceFromList2.
                pendingLoadEnd = needScroll;
                Toast.makeText(NewsContinueReadV5BelowActivity.this, "等待加载数据", Toast.LENGTH_SHORT).show();
            }
        } else {
            pullList2.onRefreshComplete();
            pullList2.setVisibility(View.INVISIBLE);
            pullList1.setVisibility(View.VISIBLE);
            recyclerView1.setVisibility(View.VISIBLE);
            reportReading();


            currentIndex++;
            nextIndex++;
            // Same ordering rule as in loadNext1: report the left item's delta before
            // refreshLikeBar resets currentLikeCount.
            if (dataItems.get(currentIndex - 1).itemType != currentLikeCount) {
                reportStat(dataItems.get(currentIndex - 1).imageUrl, (dataItems.get(currentIndex - 1).itemType - currentLikeCount));
            }
            refreshLikeBar();
            updateWrapper1Items();
            if (currentIndex + 1 < dataItems.size()) {
                footer1.setNextTitle(dataItems.get((currentIndex + 1)).imageUrl);
            } else {
                if (isNoMoreData()) {
                    footer1.setNextTitle(NewsContinueReadV5BelowActivity.this.getString(R.string.news_continus_data_end));
                }
            }

            if (sampleHeader1 != null) {
                if (nextIndex < dataItems.size()) {
                    String url = dataItems.get(nextIndex).summary;
                    // Same reload rule as loadNext1: header 1 must show the new current item, and
                    // header 2 preloads the one after it.
                    if (!url.equals(sampleHeader1.getUrl()) || sampleHeader1.getHeight() == 0) {
                        FileLog.logInfo(TAG4, "302 sampleHeader1开始reload");
                        sampleHeader1.loadUrl(url, "");
                    }
                }
            }
            if (nextIndex + 1 < dataItems.size()) {
                String url = dataItems.get(nextIndex + 1).summary;
                if (!url.equals(sampleHeader2.getUrl())) {
                    FileLog.logInfo(TAG4, "308 sampleHeader2开始reload");
                    sampleHeader2.loadUrl(url, "");
                }
            }
            checkLoadMore(currentIndex);
            // List 1 is now visible, so its own scroll sum restarts from the top of the new page.
            scrollLength1 = 0;
            readRatio = 0f;
            startTime = System.currentTimeMillis();
            NewsContinueReadDataItem ditem = dataItems.get(currentIndex);
            reportExposure(positionId, ditem.imageUrl, basePosition + currentIndex, ditem.link, ditem.sequence, needScroll);
        }
        nextTips.setVisibility(View.GONE);
    }

    /**
     * Uses dataItems[currentIndex]: itemType is shown as the count and hasImage picks the icon and
     * text. It also sets currentLikeCount as the baseline for later deltas.
     */
    private void refreshLikeBar() {
        currentLikeCount = dataItems.get(currentIndex).itemType;
        likeCountView.setText(dataItems.get(currentIndex).itemType + "");
        // A count of 0 hides both the number and its divider; any other count shows both.
        if (dataItems.get(currentIndex).itemType == 0) {
            likeDivider.setVisibility(View.GONE);
            likeCountView.setVisibility(View.GONE);
        } else {
            likeDivider.setVisibility(View.VISIBLE);
            likeCountView.setVisibility(View.VISIBLE);
        }
        // hasImage picks the liked or not-liked icon and text. The like button sets it to true.
        if (dataItems.get(currentIndex).hasImage) {
            likeIcon.setImageResource(R.drawable.news_zan_yes);
            likeDesView.setText(NewsContinueReadV5BelowActivity.this.getString(R.string.news_zan_yes));
        } else {
            likeIcon.setImageResource(R.drawable.news_zan_no);
            likeDesView.setText(NewsContinueReadV5BelowActivity.this.getString(R.string.news_zan_no));
        }

    }

    /**
     * Shows or hides the top bar's right icon; when shown, tapping it opens showPopup. The method
     * does nothing once the activity is finishing or before mTopbar has been found.
     */
    protected void shareToWeixin(boolean enable) {
        if (isFinishing()) {
            return;
        }
        if (mTopbar == null) {
            return;
        }
        mTopbar.setRightImageViewVisible(enable);
        if (enable) {
            mTopbar.setRightEdgeImageView(true, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showPopup();
                }
            }, R.drawable.news_web_dot);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports the like delta and reading stats before closing. It returns true so the
        // default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            compressShareImage();
            reportReading();
            closePage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Headers are released before super.onDestroy, and the counter raised in initViews is
        // lowered after it.
        releaseHeaders();
        super.onDestroy();
        ActiveCounter.getInstance().decrement();
        // After 700 ms, a background task kills the whole process if the counter is still zero.
        // Another instance whose initViews ran within that delay keeps the process alive.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                BackgroundExecutor.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        if (ActiveCounter.getInstance().getCount() == 0) {
                            FileLog.logInfo(TAG4, "KILL PROCESS");
                            Process.killProcess(Process.myPid());
                        }
                    }
                });
            }
        }, 700);
    }

    /**
     * Reports likes added to the current item since refreshLikeBar set the baseline, and sends
     * nothing when the count is unchanged. It is called from the back key and the top bar's back
     * icon.
     */
    private void compressShareImage() {
        if (dataItems.get(currentIndex).itemType != currentLikeCount) {
            reportStat(dataItems.get(currentIndex).imageUrl, (dataItems.get(currentIndex).itemType - currentLikeCount));
        }
    }

    /**
     * Builds the screen in order: layout, counter, top bar, like bar, then both lists.
     * refreshLikeBar has to follow the findViewById calls for the like views. dataItems must
     * already hold item 0, because refreshLikeBar and openCalendarHistory both read it.
     */
    @Override
    protected void initViews() {
        setContentView(R.layout.news_continue_read_below);
        // Paired with the decrement in onDestroy; their balance decides whether the process is
        // killed.
        ActiveCounter.getInstance().increment();
        mTopbar = (AndroidLTopbar) findViewById(R.id.result_topbar);
        mTopbar.setBackgroundColor(getResources().getColor(R.color.white));
        mTopbar.setTitleText("");
        mTopbar.setLeftImageView(true, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                compressShareImage();
                reportReading();
                closePage();
            }
        }, R.drawable.news_web_back);
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        shareToWeixin(true);
        likeCountView = (TextView) findViewById(R.id.approve);
        likeDesView = (TextView) findViewById(R.id.approveDes);
        likeIcon = (ImageView) findViewById(R.id.checked);
        likeDivider = findViewById(R.id.approveshuxian);
        pullList1 = (PullToRefreshRecyclerView) findViewById(R.id.list1);
        pullList2 = (PullToRefreshRecyclerView) findViewById(R.id.list2);
        nextTips = (TextView) findViewById(R.id.nextviewtips);
        nextTips.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                nextTips.setVisibility(View.GONE);
            }
        });
        refreshLikeBar();

        findViewById(R.id.approves).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap vibrates for 100 ms, marks the item liked and adds one to its itemType.
                // Repeated taps keep adding, and the total over currentLikeCount is reported later
                // as one delta.
                vibrator.vibrate(100);
                NewsContinueReadV5BelowActivity.this.dataItems.get(currentIndex).hasImage = true;
                likeIcon.setImageResource(R.drawable.news_zan_yes);
                likeDesView.setText(NewsContinueReadV5BelowActivity.this.getString(R.string.news_zan_yes));
                NewsContinueReadV5BelowActivity.this.dataItems.get(currentIndex).itemType = NewsContinueReadV5BelowActivity.this.dataItems.get(currentIndex).itemType + 1;
                likeCountView.setText(NewsContinueReadV5BelowActivity.this.dataItems.get(currentIndex).itemType + "");
                likeCountView.setVisibility(View.VISIBLE);
                likeDivider.setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.nextNews).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Moves from whichever list is visible, with needScroll false so the exposure
                // records a button move.
                if (pullList1.getVisibility() == View.VISIBLE) {
                    loadNext1(false);
                } else {
                    loadNext2(false);
                }
                nextTips.setVisibility(View.GONE);
                NewsBroadcaster.sendShowGuideBroadcast();
            }
        });
        // The timer for the first item starts here and restarts when its header finishes loading.
        startTime = System.currentTimeMillis();
        openCalendarHistory();
        openCalendarHistoryList2();
    }

    /**
     * The share title, description, URL and last context all read the current item, so they follow
     * each move.
     */
    @Override
    protected String getShareTitle() {
        return dataItems.get(currentIndex).imageUrl;
    }

    @Override
    protected String getShareDesc() {
        return dataItems.get(currentIndex).publishDate;
    }

    @Override
    protected String getShareUrl() {
        return dataItems.get(currentIndex).summary;
    }

    @Override
    protected String getLastContext() {
        return dataItems.get(currentIndex).source;
    }

    /**
     * Records one stat id when atTop is true and another when it is false, plus a second id in
     * each case when FeatureFlags.enabled is set. It then returns the visible header's handleBack
     * result.
     */
    @Override
    protected boolean scrollToEdge(boolean atTop) {
        if (atTop) {
            addFeatrue(false, null, 33454);
            if (FeatureFlags.enabled) {
                addFeatrue(false, null, 33456);
            }
        } else {
            addFeatrue(false, null, 33453);
            if (FeatureFlags.enabled) {
                addFeatrue(false, null, 33455);
            }
        }
        if (pullList1.getVisibility() == View.VISIBLE) {
            return sampleHeader1.handleBack(atTop);
        } else {
            return sampleHeader2.handleBack(atTop);
        }
    }

    /**
     * Answers with the visible header's load state.
     */
    @Override
    protected boolean hasMoreToShow() {
        if (pullList1.getVisibility() == View.VISIBLE) {
            return sampleHeader1.isLoadFinished();
        } else {
            return sampleHeader2.isLoadFinished();
        }
    }

    /**
     * Runs on the UI thread because it touches views. Only a list still refreshing after a pull
     * hit the end of loaded data is advanced; if neither list is refreshing, nothing moves here.
     */
    @Override
    protected void onDataLoaded() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pullList1 != null && pullList1.isRefreshing()) {
                    advanceFromList1();
                } else if (pullList2 != null && pullList2.isRefreshing()) {
                    advanceFromList2();
                }
            }
        });
    }

    /**
     * 从pullList1->pullList2的收尾
     */
    private void advanceFromList1() {
        // Finishes a move from list 1 that waited on data, with the same steps as loadNext1. The
        // differences are that the exposure uses pendingLoadEnd as its needScroll flag and is sent
        // before the tail row update, and that nextTips is left as is.
        pullList1.onRefreshComplete();
        pullList1.setVisibility(View.INVISIBLE);
        pullList2.setVisibility(View.VISIBLE);
        recyclerView2.setVisibility(View.VISIBLE);
        reportReading();
        currentIndex++;
        nextIndex++;
        // currentIndex - 1 is the item being left. Its delta must go out before refreshLikeBar
        // replaces currentLikeCount.
        if (dataItems.get(currentIndex - 1).itemType != currentLikeCount) {
            reportStat(dataItems.get(currentIndex - 1).imageUrl, (dataItems.get(currentIndex - 1).itemType - currentLikeCount));
        }
        refreshLikeBar();
        NewsContinueReadDataItem ditem = dataItems.get(currentIndex);
        reportExposure(positionId, ditem.imageUrl, basePosition + currentIndex, ditem.link, ditem.sequence, pendingLoadEnd);
        updateWrapper2Items();
        if (currentIndex + 1 < dataItems.size()) {
            footer2.setNextTitle(dataItems.get(currentIndex + 1).imageUrl);
        } else {
            if (isNoMoreData()) {
                footer2.setNextTitle(NewsContinueReadV5BelowActivity.this.getString(R.string.news_continus_data_end));
            }
        }
        if (sampleHeader2 != null) {
            if (nextIndex < dataItems.size()) {
                String targetUrl = dataItems.get(nextIndex).summary;
                // Here header 2 is reloaded on a URL mismatch only, without loadNext1's
                // zero-height test.
                if (!targetUrl.equals(sampleHeader2.getUrl())) {
                    FileLog.logInfo(TAG4, "183  sampleHeader2开始reload");
                    sampleHeader2.loadUrl(targetUrl, "");
                }
            }
        }
        if (nextIndex + 1 < dataItems.size()) {
            String targetUrl = dataItems.get(nextIndex + 1).summary;
            if (!targetUrl.equals(sampleHeader1.getUrl())) {
                FileLog.logInfo(TAG4, "189  sampleHeader1开始reload");
                sampleHeader1.loadUrl(targetUrl, "");
            }
        }
        // checkLoadMore gets the new index, and depth and time tracking restart for list 2.
        checkLoadMore(currentIndex);
        scrollLength2 = 0;
        readRatio = 0f;
        startTime = System.currentTimeMillis();
    }

    /**
     * 从pullList2->pullList1的收尾
     */
    private void advanceFromList2() {
        // Finishes a move from list 2 to list 1 that waited on data, mirroring advanceFromList1.
        pullList2.onRefreshComplete();
        pullList2.setVisibility(View.INVISIBLE);
        pullList1.setVisibility(View.VISIBLE);
        recyclerView1.setVisibility(View.VISIBLE);
        reportReading();
        currentIndex++;
        nextIndex++;
        if (dataItems.get(currentIndex - 1).itemType != currentLikeCount) {
            reportStat(dataItems.get(currentIndex - 1).imageUrl, (dataItems.get(currentIndex - 1).itemType - currentLikeCount));
        }
        refreshLikeBar();
        NewsContinueReadDataItem ditem = dataItems.get(currentIndex);
        reportExposure(positionId, ditem.imageUrl, basePosition + currentIndex, ditem.link, ditem.sequence, pendingLoadEnd);
        updateWrapper1Items();
        if (currentIndex + 1 < dataItems.size()) {
            footer1.setNextTitle(dataItems.get(currentIndex + 1).imageUrl);
        } else {
            if (isNoMoreData()) {
                footer1.setNextTitle(getString(R.string.news_continus_data_end));
            }
        }
        if (sampleHeader1 != null) {
            if (nextIndex < dataItems.size()) {
                String targetUrl = dataItems.get(nextIndex).summary;
                if (!targetUrl.equals(sampleHeader1.getUrl())) {
                    FileLog.logInfo(TAG4, "302 sampleHeader1开始reload");
                    sampleHeader1.loadUrl(targetUrl, "");
                }
            }
        }
        if (nextIndex + 1 < dataItems.size()) {
            // Inside this guard nextIndex + 1 is below the size, so the modulo leaves it
            // unchanged; for example, 4 % 6 = 4.
            String targetUrl = dataItems.get((nextIndex + 1) % dataItems.size()).summary;
            if (!targetUrl.equals(sampleHeader2.getUrl())) {
                FileLog.logInfo(TAG4, "308 sampleHeader2开始reload");
                sampleHeader2.loadUrl(targetUrl, "");
            }
        }
        checkLoadMore(currentIndex);
        scrollLength1 = 0;
        readRatio = 0f;
        startTime = System.currentTimeMillis();
    }

    @Override
    protected void onDataLoadFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pullList1 != null && pullList1.getVisibility() == View.VISIBLE) {
                    if (pullList1.isRefreshing()) {
                        pullList1.onRefreshComplete();
                        if (currentIndex == dataItems.size() - 1) {
                            Toast.makeText(NewsContinueReadV5BelowActivity.this, NewsContinueReadV5BelowActivity.this.getString(R.string.news_continus_data_end), Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (currentIndex == dataItems.size() - 1) {
                        footer1.setNextTitle(NewsContinueReadV5BelowActivity.this.getString(R.string.news_continus_data_end));
                    }
                    updateWrapper1Items();
                } else if (pullList2 != null) {
                    if (pullList2.isRefreshing()) {
                        pullList2.onRefreshComplete();
                        if (currentIndex == dataItems.size() - 1) {
                            Toast.makeText(NewsContinueReadV5BelowActivity.this, NewsContinueReadV5BelowActivity.this.getString(R.string.news_continus_data_end), Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (currentIndex == dataItems.size() - 1) {
                        footer2.setNextTitle(NewsContinueReadV5BelowActivity.this.getString(R.string.news_continus_data_end));
                    }
                    updateWrapper2Items();
                }
            }
        });
    }

    /**
     * Keeps one tail row under header 1 whose height fills the space a short page leaves, less 120
     * px. For example, a 1800 px list over a 1000 px header gives 1800 - 1000 - 120 = 680. A 1700
     * px header, or an unmeasured one of 0, gives 0.
     */
    private void updateWrapper1Items() {
        //计算尾部高度
        int webviewHeight = sampleHeader1.getHeight();
        int tailHeight = 0;
        if (webviewHeight > 0 && pullList1.getHeight() > (webviewHeight + 120)) {//满一屏
            tailHeight = pullList1.getHeight() - webviewHeight - 120;
        }
        // The first call adds the row and later calls update it in place, which keeps items1 at
        // one row.
        if (items1.size() == 0) {
            ContinueReadItem item = new ContinueReadItem();
            item.text = buildNextTip();
            item.height = tailHeight;
            items1.add(item);
            wrappedAdapter1.notifyItemInserted(wrappedAdapter1.getItemCount());
        } else {
            ContinueReadItem item = items1.get(0);
            item.text = buildNextTip();
            if (item.height != tailHeight) {
                item.height = tailHeight;
            }
            wrappedAdapter1.notifyItemChanged(wrappedAdapter1.getInnerAdapter().getItemCount());
        }
    }

    /**
     * Same tail-row sizing for list 2, measured against header 2 and pullList2.
     */
    private void updateWrapper2Items() {
        //计算尾部高度
        int webviewHeight = sampleHeader2.getHeight();
        int tailHeight = 0;
        if (webviewHeight > 0 && pullList2.getHeight() > (webviewHeight + 120)) {//满一屏
            tailHeight = pullList2.getHeight() - webviewHeight - 120;
        }
        if (items2.size() == 0) {
            ContinueReadItem item = new ContinueReadItem();
            item.text = buildNextTip();
            item.height = tailHeight;
            items2.add(item);
            wrappedAdapter2.notifyItemInserted(wrappedAdapter2.getItemCount());
        } else {
            ContinueReadItem item = items2.get(0);
            item.text = buildNextTip();
            if (item.height != tailHeight) {
                item.height = tailHeight;
            }
            wrappedAdapter2.notifyItemChanged(wrappedAdapter2.getInnerAdapter().getItemCount());
        }
    }

    /**
     * Gives the end text only when the current item is the last loaded one and isNoMoreData is
     * true. While more may load, the pull hint stays.
     */
    private String buildNextTip() {
        if (currentIndex + 1 >= dataItems.size() && isNoMoreData()) {
            return this.getString(R.string.news_continus_data_end);
        } else {
            return this.getString(R.string.pull_to_see_next_one);
        }
    }

    /**
     * Releases both headers before finishing. finish is skipped when the activity is already
     * finishing.
     */
    private void closePage() {
        releaseHeaders();
        if (!isFinishing()) {
            finish();
        }
    }

    private void releaseHeaders() {
        if (sampleHeader1 != null) {
            sampleHeader1.release();
        }
        if (sampleHeader2 != null) {
            sampleHeader2.release();
        }
    }

    /**
     * Sends read stats for dataItems[currentIndex]: its summary, imageUrl, positionId, readRatio
     * and the time since startTime. If no scroll was recorded, readRatio is estimated as the
     * visible list's height over its header's height; for example, 1000 / 4000 gives 0.25. If
     * either height is 0, readRatio stays 0.
     */
    private void reportReading() {
        if (readRatio == 0.0f) {
            if (pullList1.getVisibility() == View.VISIBLE) {
                int webViewHeight = sampleHeader1.getHeight();
                if (webViewHeight > 0 && pullList1.getHeight() > 0) {
                    readRatio = (float) pullList1.getHeight() / (webViewHeight * 1.0f);
                }
            } else {
                int webViewHeight = sampleHeader2.getHeight();
                if (webViewHeight > 0 && pullList2.getHeight() > 0) {
                    readRatio = (float) pullList2.getHeight() / (webViewHeight * 1.0f);
                }
            }

        }
        reportRead(dataItems.get(currentIndex).summary, dataItems.get(currentIndex).imageUrl, positionId, readRatio, System.currentTimeMillis() - startTime);
    }

    /**
     * Log tag for the FileLog messages about scroll sums, preloads and process shutdown.
     */
    private static final String TAG4 = "NewsContinueReadV5BelowActivity";

}
