/*
 * Runs a RecyclerView news-card feed: it loads pages of ContentGroup cards, keeps them in one list
 * shared with the adapter, opens tapped cards in a web view and keeps like, vote and comment
 * counts in step with broadcasts. ContentManager delivers results through loadCallback, which
 * moves each result onto the UI thread and into onContentLoaded. That method merges the items into
 * newsItems, adds a date and weather card at the top, saves network pages to NewsCardStore and
 * refreshes the adapter. Call refreshNews to start loading; pull-up loading continues from
 * lastContentKey. Call unregisterNewsReceiver before the activity goes away, because the
 * constructor registers a broadcast receiver on that activity.
 */
package com.tencent.belnonor.apps.newsv2.ui.cardnews;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.newsv2.NewsBroadcastSender;
import com.tencent.belnonor.apps.newsv2.ui.NewsFragment;
import com.tencent.belnonor.apps.newsv2.ui.components.HeaderFooterAdapter;
import com.tencent.belnonor.apps.newsv2.ui.components.NewsItemDecoration;
import com.tencent.belnonor.apps.newsv2.vote.VoteSubmitter;
import com.tencent.belnonor.common.webview.ApproveItem;
import com.tencent.belnonor.common.webview.CommentItem;
import com.tencent.belnonor.common.webview.NewsLauncher;
import com.tencent.belnonor.common.webview.NewsWebViewActivity;
import com.tencent.belnonor.common.webview.VoteItem;
import com.tencent.belnonor.common.webview.VoteOption;
import com.tencent.belnonor.jumpcontroller.JumpEntryController;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.AppContext;
import app.newscard.like.CancelLikeHelper;
import app.newscard.like.LikeHelper;
import app.newscard.db.NewsCardStore;
import app.newscard.model.ItemRecord;
import app.newscard.model.LazySingleton;
import app.newscard.model.PlaceholderListener;
import app.newscard.model.WeatherColorMapper;
import app.newscard.style.ContentExtra;
import app.newscard.style.ContentGroup;
import app.newscard.style.ContentItem;
import app.newscard.style.ContentManager;
import app.newscard.style.NewsCardStyle;
import common.display.ScreenUtil;
import prefs.SharedPrefsSettings;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CardNewsController {
    private static final String logTag = "CardNewsController";
    /**
     * Card groups in display order. The adapter and the item decoration get this same instance,
     * and this class only changes it in place (clear, addAll, add) and never reassigns it, so
     * changes show up once the adapter is notified.
     */
    private List<ContentGroup> newsItems = new ArrayList<>();
    /**
     * Weather source for buildDateCard. This class only reads it, and while its name is empty
     * insertTemperatureCard adds nothing.
     */
    private ItemRecord weatherInfo = new ItemRecord();
    /**
     * Starts from the saved preference, default true, and each onContentLoaded replaces it with
     * the server value. It decides whether comment data is passed to the web views and shown by
     * the adapter.
     */
    private boolean commentEnabled;
    private boolean approveEnabled;
    /**
     * Paging cursor sent to ContentManager.getContents. A refresh resets it to "", and
     * onContentLoaded stores the key returned with each page.
     */
    private String lastContentKey = "";
    private CardNewsRecycleView recycleView;
    private LazySingleton configManager;
    private PlaceholderListener placeholderListener;
    private NewsCardStore newsStore;
    private ContentManager newsRepository;
    private ContentManager.ContentsCallback loadCallback;
    private Activity activity;
    private NewsCardBroadcastReceiver receiver;
    private NewsCardAdapter adapter;
    private HeaderFooterAdapter headerAdapter;
    private NewsCardAdapter.CardClickListener clickListener;

    /**
     * Building the controller has side effects. It configures the given RecyclerView and registers
     * a broadcast receiver on the activity, so unregisterNewsReceiver must be called later.
     */
    public CardNewsController(CardNewsRecycleView recycleview, Activity act) {
        this.recycleView = recycleview;
        this.activity = act;
        this.init();
    }

    private void init() {
        this.configManager = LazySingleton.getInstance();
        this.placeholderListener = new PlaceholderListener() {

        };

        this.newsStore = new NewsCardStore(this.activity);
        this.newsRepository = ContentManager.getInstance();
        // Every content result goes through runOnUiThread before onContentLoaded, so the list
        // changes and view calls there run on the UI thread whatever thread ContentManager uses.
        this.loadCallback = new ContentManager.ContentsCallback() {
            @Override
            public void onContents(final boolean isRefresh, final String lastItemKey,
                                   final List<ContentGroup> items, final boolean comment_ctrl, final boolean approve_ctrl) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onContentLoaded(isRefresh, lastItemKey, items, comment_ctrl, approve_ctrl);
                    }
                });
            }
        };
        // Forwards a tap on a whole card to onItemClick and a tap on an inner link to
        // onSubItemClick.
        this.clickListener = new NewsCardAdapter.CardClickListener() {
            @Override
            public void onSingleNewsClick(int position, ContentGroup cardItem) {
                onItemClick(position, cardItem);
            }

            @Override
            public void onLinkClick(String key, String targetUrl, ContentItem extra) {
                onSubItemClick(key, targetUrl, extra);
            }
        };
        // Reads the comment and like switches that onContentLoaded saved last time, so the first
        // layout uses the last server choice. Both default to true.
        this.commentEnabled = SharedPrefsSettings.getInstance().getBoolean("NEWS_COMMENT_SWITCH", true);
        this.approveEnabled = SharedPrefsSettings.getInstance().getBoolean("NEWS_APPROVE_SWITCH", true);
        // The visible-range provider reads headerAdapter only when it is called. It is fine that
        // headerAdapter is assigned after this constructor call, as long as the adapter does not
        // ask for the range during construction.
        this.adapter = new NewsCardAdapter(new NewsCardAdapter.VisibleRangeProvider() {
            @Override
            public int[] getVisibleRange() {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recycleView.getLayoutManager();
                // Layout positions count header rows, so the header count is subtracted to get
                // newsItems indices. Example: with one header and rows 1..4 visible, this returns
                // {0, 3}.
                int end = layoutManager.findLastVisibleItemPosition() - headerAdapter.getHeaderCount();
                int start = layoutManager.findFirstVisibleItemPosition() - headerAdapter.getHeaderCount();
                return new int[] {start, end};
            }
        }, newsItems, this.activity, clickListener, this.commentEnabled, this.approveEnabled);
        // The RecyclerView shows the header/footer wrapper, not the card adapter itself. That is
        // why every notifyItemChanged below goes through headerAdapter with the header count
        // added.
        this.headerAdapter = new HeaderFooterAdapter(adapter);
        this.recycleView.setLayoutManager(new LinearLayoutManager(this.recycleView.getContext()));
        this.recycleView.setBackgroundColor(this.activity.getResources().getColor(R.color.background_new_standard));
        this.recycleView.addItemDecoration(new NewsItemDecoration(0, ScreenUtil.dpToPx(10.0F), 0, ScreenUtil.dpToPx(5.0F), true, false, newsItems));
        this.recycleView.setAdapter(headerAdapter);
        this.recycleView.initViews();
        // Pull-up asks for the next page (isRefresh false), which sends the current
        // lastContentKey.
        this.recycleView.setPullUpLoadListener(new CardNewsRecycleView.PullUpLoadListener() {
            @Override
            public void onPullUpLoad() {
                loadNews(false);
            }
        });

        // Listens for like, vote and comment updates. ACTION_SEND_VOTE_REQ starts a vote request
        // here. ACTION_SEND_VOTE_RESP is in the filter, but onReceive has no branch for it.
        receiver = new NewsCardBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_UPDATE_APPROVE");
        filter.addAction("UPDATE_VOTE_INFO");
        filter.addAction("ACTION_SEND_VOTE_REQ");
        filter.addAction("ACTION_SEND_VOTE_RESP");
        filter.addAction("ACTION_UPDATE_COMMENT");
        try {
            // From Android 13 on, a dynamically registered receiver must declare whether it is
            // exported. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app. Registration
            // errors are caught and only printed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                this.activity.registerReceiver(receiver, filter);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with the registration in init. Unregistering a receiver that is not registered throws,
     * and that error is caught and printed here.
     */
    public void unregisterNewsReceiver() {
        try {
            this.activity.unregisterReceiver(receiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends payload 2 to each visible row. These are raw layout positions, so header rows in view
     * are included. It does nothing while the list is empty.
     */
    public void refreshVisibleItemsType2() {
        if (this.newsItems == null || this.newsItems.size() <= 0)
            return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.recycleView.getLayoutManager();

        int end = layoutManager.findLastVisibleItemPosition();
        for (int index = layoutManager.findFirstVisibleItemPosition(); index <= end; index++) {
            this.headerAdapter.notifyItemChanged(index, 2);
        }
    }

    /**
     * Same as refreshVisibleItemsType2 but with payload 3. The adapter's bind code decides what
     * each payload updates.
     */
    public void refreshVisibleItemsType3() {
        if (this.newsItems == null || this.newsItems.size() <= 0)
            return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) this.recycleView.getLayoutManager();

        int end = layoutManager.findLastVisibleItemPosition();
        for (int index = layoutManager.findFirstVisibleItemPosition(); index <= end; index++) {
            this.headerAdapter.notifyItemChanged(index, 3);
        }
    }

    /**
     * Expects 1..12. Any other value is returned as its decimal text, e.g. 13 gives "13".
     */
    private String getMonthAbbreviation(int num) {
        switch (num) {
            case 1:
                return "JAN";
            case 2:
                return "FEB";
            case 3:
                return "MAR";
            case 4:
                return "APR";
            case 5:
                return "MAY";
            case 6:
                return "JUN";
            case 7:
                return "JUL";
            case 8:
                return "AUG";
            case 9:
                return "SEP";
            case 10:
                return "OCT";
            case 11:
                return "NOV";
            case 12:
                return "DEC";
            default:
                return String.valueOf(num);
        }
    }

    /**
     * Builds the date and weather card from the current clock and weatherInfo. The time argument
     * is copied into the card, so it sorts with the group it joins.
     */
    private NewsCardStyle buildDateCard(int time) {
        NewsCardStyle style = new NewsCardStyle();
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so one is added. For example, March is 2 and becomes 3,
        // which gives "MAR".
        style.title2 = getMonthAbbreviation(calendar.get(Calendar.MONTH) + 1);
        style.subtitle = calendar.get(Calendar.DAY_OF_MONTH) + "";
        // Pads the day to two digits, e.g. day 5 becomes "05" while 12 stays "12".
        if (style.subtitle.length() == 1) {
            style.subtitle = "0" + style.subtitle;
        }
        style.jumpUrl2 = this.weatherInfo.url;
        // pictureUrl holds display text here, not an image address: the weather name, a space,
        // then the temperature string formatted with weatherInfo.count.
        style.pictureUrl = weatherInfo.name + " " + AppContext.context.getResources().getString(R.string.news_temperature, weatherInfo.count);
        int[] weatherColors = WeatherColorMapper.getWeatherColors(this.weatherInfo.name);
        // If the mapper's first value is -12345 the card is marked invisible. Otherwise that first
        // value becomes uiType. The text colours and gradient are set in both cases.
        if (weatherColors[0] == -12345) {
            style.visible = false;
        } else {
            style.visible = true;
            style.uiType = weatherColors[0];
        }
        style.time = time;
        style.textColor = weatherColors[1];
        style.subTextColor = weatherColors[2];
        // The background gradient runs top-right to bottom-left, from the main text colour to the
        // secondary text colour.
        style.background = new GradientDrawable(GradientDrawable.Orientation.TR_BL, new int[]{style.textColor, style.subTextColor});
        return style;
    }

    /**
     * Puts the date card at the top of the list and avoids a duplicate when it is called again
     * after each page. Any failure is caught, so a bad item cannot stop the content update that
     * called it.
     */
    private void insertTemperatureCard() {
        try {
            if (this.newsItems.size() == 0)
                return;
            if (TextUtils.isEmpty(this.weatherInfo.name))
                return;
            // Only the first group is checked, so a type 6 group further down the list is not
            // reused.
            ContentGroup first = this.newsItems.get(0);
            // type 6: time/weather group
            if (first.item.type == 6) {
                if (first.items.size() > 0) {
                    ContentItem last = first.items.get(first.items.size() - 1);
                    // If the group's last item is already a NewsCardStyle, the date card is taken
                    // as present and nothing is added. This is what prevents a second card when
                    // more pages arrive.
                    if (!(last instanceof NewsCardStyle)) {
                        first.items.add(this.buildDateCard(first.item.time));
                    }
                } else {
                    first.items.add(this.buildDateCard(first.item.time));
                }
            } else {
                // If the top group is not a type 6 group, a new one is created with the same time
                // as the first card and put at index 0. This moves every news group down one
                // index.
                ContentGroup parent = new ContentGroup();
                parent.item = new ContentItem();
                parent.item.type = 6;
                parent.item.time = first.item.time;
                parent.items = new ArrayList<>();
                parent.items.add(this.buildDateCard(first.item.time));
                this.newsItems.add(0, parent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes the result of a cache read or a network request. A lastKey of "0" is handled as cached
     * content, which the log lines call "from cache". Any other key is a network page: a refresh
     * replaces the list and the cache, and a continue appends to them. Exceptions are caught and
     * printed.
     */
    private void onContentLoaded(boolean isRefresh, String lastKey, List<ContentGroup> items,
                                 boolean comment_ctrl, boolean approve_ctrl) {
        try {
            // Results can arrive after the activity has started finishing. They are dropped then,
            // before any preference or view is touched.
            if (this.activity == null || this.activity.isFinishing()) {
                return;
            }
            // Saves the server's comment and like switches so that the next controller built by
            // init starts with them.
            SharedPrefsSettings.getInstance().putBoolean("NEWS_COMMENT_SWITCH", comment_ctrl);
            SharedPrefsSettings.getInstance().putBoolean("NEWS_APPROVE_SWITCH", approve_ctrl);
            this.commentEnabled = comment_ctrl;
            this.approveEnabled = approve_ctrl;

            if (lastKey == null) {
                lastKey = "";
            }
            // A null or empty list both count as no more data.
            boolean no_more_data = items == null || items.size() == 0;
            FileLog.logInfo(logTag, Integer.toString(items == null ? 0 : items.size()));
            // The cache result always ends with the header spinner still showing, because a
            // network refresh is expected next. Cached items are added without clearing, so this
            // relies on the list being empty, as refreshNews checks before reading the cache.
            if (lastKey.equals("0")) {
                FileLog.logInfo(logTag, "getContent from cache : hasMore : " + Boolean.toString(!no_more_data));
                if (no_more_data) {
                    this.setHeaderLoadingState(true);
                } else {
                    this.setHeaderLoadingState(true);
                    FileLog.logInfo(logTag, "refresh View");
                    newsItems.addAll(items);
                    insertTemperatureCard();
                    refreshAdapter();
                }
            } else {
                FileLog.logInfo(logTag, "getContent from net : hasMore : " + Boolean.toString(!no_more_data));
                // Any network reply stops the header spinner, including an empty one.
                this.setHeaderLoadingState(false);
                if (isRefresh) {
                    FileLog.logInfo(logTag, "getContent from net : fromStart   " + Boolean.toString(!no_more_data));
                    // On a refresh the stored cache is cleared even when the reply is empty. The
                    // list on screen is only replaced when new items came back, so an empty
                    // refresh keeps the old cards visible.
                    newsStore.clearCache();
                    if (!no_more_data) {
                        newsItems.clear();
                        newsItems.addAll(items);
                        newsStore.saveItems(items);
                        insertTemperatureCard();
                    }
                    refreshAdapter();
                } else {
                    FileLog.logInfo(logTag, "getContent from net : Continue  " + Boolean.toString(!no_more_data));
                    // An empty continue page tells the view that no more data is available. A
                    // non-empty page reports that more may follow, then appends and saves the
                    // items.
                    if (no_more_data) {
                        this.recycleView.onPullUpLoadFinished(true);
                    } else {
                        this.recycleView.onPullUpLoadFinished(false);
                        newsItems.addAll(items);
                        newsStore.saveItems(items);
                        insertTemperatureCard();
                        refreshAdapter();
                    }
                    // If the server returns the same key that was just sent, the view is told no
                    // more data is available and the method returns early. The stored key already
                    // equals lastKey in that case.
                    if (this.lastContentKey.equals(lastKey)) {
                        this.recycleView.onPullUpLoadFinished(true);
                        return;
                    }
                }
            }
            // Reached for cache results, refreshes and continue pages with a new key. The next
            // pull-up sends this key.
            this.lastContentKey = lastKey;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The link comes from source, or from title when source is empty. A "belnonor" link is routed
     * inside the app. Otherwise Lollipop and later get the animated news page and older versions
     * get the plain web page.
     */
    private void onItemClick(int position, final ContentGroup cardItem) {
        // The link is taken from source first and from title only when source is empty. If both
        // are empty the tap is ignored.
        String targetUrl = cardItem.item.source;
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = cardItem.item.title;
        }
        if (TextUtils.isEmpty(targetUrl))
            return;
        else if (targetUrl.startsWith("belnonor")) {
            Uri uri = Uri.parse(targetUrl);
            JumpEntryController.handleUri(uri, NewsFragment.class.getCanonicalName());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.openNewsWebView(position, cardItem, targetUrl);
        } else {
            ApproveItem approve = new ApproveItem();
            approve.approved = cardItem.item.selected;
            approve.count = cardItem.item.approveCount;
            approve.content = targetUrl;
            this.openWebPage(cardItem.item.key, targetUrl, cardItem.item.summary,
                    cardItem.item.extra, approve, this.buildCommentItem(cardItem.item.commentCount, targetUrl));
        }
    }

    /**
     * Links inside a group card: a "belnonor" link is handed to JumpEntryController, and any other
     * link opens the plain web page. The animated page is not used here and no summary is passed.
     */
    private void onSubItemClick(String key, String targetUrl, final ContentItem extra) {
        if (TextUtils.isEmpty(targetUrl))
            return;
        else if (targetUrl.startsWith("belnonor")) {
            Uri uri = Uri.parse(targetUrl);
            JumpEntryController.handleUri(uri, NewsFragment.class.getCanonicalName());
        } else {
            ApproveItem approve = new ApproveItem();
            approve.approved = extra.selected;
            approve.count = extra.approveCount;
            approve.content = targetUrl;
            this.openWebPage(key, targetUrl, "", extra.extra, approve, this.buildCommentItem(extra.commentCount, targetUrl));
        }
    }

    /**
     * Returns null below Ice Cream Sandwich. The shown callers all pass the result to openWebPage
     * or the bundle without checking it.
     */
    private CommentItem buildCommentItem(int count, String url) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return null;
        CommentItem comment = new CommentItem();
        comment.likeCount = count;
        comment.text = url;
        return comment;
    }

    /**
     * Posts to the UI thread so it can be called from any thread. true shows the header loading
     * view and false stops it.
     */
    private void setHeaderLoadingState(final boolean showTip) {
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (showTip)
                    recycleView.setHeaderLoading();
                else
                    recycleView.stopHeaderLoading();
            }
        });
    }

    /**
     * 包含投票/点赞/评论的webView
     */
    private void openNewsWebView(int position, final ContentGroup cardItem, String targetUrl) {
        // Returns without opening anything when the main item's title is blank, even though the
        // link itself may come from source.
        if (cardItem == null || StringUtil.isBlank(cardItem.item.title)) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_more", true);
        bundle.putString("title", cardItem.item.key);
        bundle.putInt("KEY_TOPBAR_TITLE_COLOR", R.color.black);
        bundle.putBoolean("fixed_title", true);
        bundle.putString("url", targetUrl);
        bundle.putInt("KEY_TOPBAR_COLOR", R.color.background_new_standard);
        bundle.putInt("KEY_STATUSBAR_COLOR", R.color.transparent);
        bundle.putString("icon_url", cardItem.item.summary);
        bundle.putInt("KEY_BACK_RESOURCE", R.drawable.news_web_back);
        bundle.putInt("KEY_SHOW_MORE_RESOURCE", R.drawable.news_web_dot);
        bundle.putString("share_url", targetUrl);
        bundle.putString("share_title", cardItem.item.key);
        bundle.putString("share_descriptor", AppContext.context.getResources().getString(R.string.news_share_default_desc));

        // The vote item is only added when the card has at least one option. Like and comment data
        // are added only when their server switches are on.
        if (cardItem.item.extra != null && cardItem.item.extra.options != null && cardItem.item.extra.options.size() > 0) {
            bundle.putParcelable("KEY_VOTE_ITEM", buildVoteItem(cardItem.item.extra, targetUrl));
        }
        if (approveEnabled) {
            ApproveItem approve = new ApproveItem();
            approve.approved = cardItem.item.selected;
            approve.count = cardItem.item.approveCount;
            approve.content = targetUrl;
            bundle.putParcelable("KEY_APPROVE_ITEM", approve);
        }
        if (commentEnabled) {
            bundle.putParcelable("KEY_COMMENT_ITEM", this.buildCommentItem(cardItem.item.commentCount, targetUrl));
        }
        bundle.putBoolean("KEY_USE_BOTTOM_TOPBAR", true);
        // The layout manager uses positions in the header-wrapped list, not newsItems indices, so
        // the card's view is looked up one position past its list index.
        startTransitionActivity(cardItem, this.recycleView.getLayoutManager().findViewByPosition(position + 1), bundle);
    }

    /**
     * 跳转到通用的webView
     */
    private void openWebPage(String title, String targetUrl, String backgroudUrl, ContentExtra extra, ApproveItem approveItem, CommentItem commentItem) {
        // A blank link opens nothing. The title is used both as the page title and as the share
        // title, and a null background URL is sent as an empty string.
        if (StringUtil.isBlank(targetUrl)) {
            return;
        }
        final Bundle bundle = new Bundle();
        bundle.putBoolean("show_more", true);
        bundle.putString("title", title);
        bundle.putString("share_title", title);
        bundle.putString("share_descriptor", AppContext.context.getResources().getString(R.string.news_share_default_desc));
        bundle.putString("icon_url", StringUtil.nullToEmpty(backgroudUrl));
        bundle.putBoolean("fixed_title", true);
        bundle.putString("url", targetUrl);
        bundle.putInt("KEY_TOPBAR_COLOR", R.color.background_new_standard);
        bundle.putInt("KEY_STATUSBAR_COLOR", R.color.background_new_standard);
        bundle.putInt("KEY_TOPBAR_TITLE_COLOR", R.color.black);
        bundle.putBoolean("KEY_STATUSBAR_USE_DARK_MODE", true);
        bundle.putInt("KEY_BACK_RESOURCE", R.drawable.news_web_back);
        bundle.putInt("KEY_SHOW_MORE_RESOURCE", R.drawable.news_web_dot);
        bundle.putString("share_url", targetUrl);

        // Same rules as openNewsWebView: votes only when options exist, and like and comment data
        // only while their switches are on. Here the caller builds the like and comment items.
        if (extra != null && extra.options != null && extra.options.size() > 0) {
            bundle.putParcelable("KEY_VOTE_ITEM", this.buildVoteItem(extra, targetUrl));
        }
        if (this.approveEnabled) {
            bundle.putParcelable("KEY_APPROVE_ITEM", approveItem);
        }
        if (this.commentEnabled) {
            bundle.putParcelable("KEY_COMMENT_ITEM", commentItem);
        }
        bundle.putBoolean("KEY_USE_BOTTOM_TOPBAR", true);
        this.launchWebView(bundle);
    }

    /**
     * Copies the card's vote data into the web view's parcelable under different field names:
     * checked becomes multipleChoice, desc becomes title, index becomes voteCount, and each
     * option's link becomes description. After updateVoteCount, checked is true and index holds
     * the chosen option.
     */
    private VoteItem buildVoteItem(ContentExtra extra, String url) {
        VoteItem vote = new VoteItem();
        vote.multipleChoice = extra.checked;
        vote.title = extra.desc;
        vote.voteCount = extra.index;
        vote.subtitle = url;
        vote.options = new ArrayList<>();
        for (ContentExtra.ContentOption original : extra.options) {
            VoteOption voteOption = new VoteOption();
            voteOption.description = original.link;
            voteOption.title = original.name;
            voteOption.votes = original.count;
            vote.options.add(voteOption);
        }
        return vote;
    }

    /**
     * A refresh resets the cursor to "" and shows the header spinner before the request, so the
     * first page is asked for. A continue sends the stored key unchanged.
     */
    private void loadNews(boolean isRefresh) {
        if (isRefresh) {
            this.lastContentKey = "";
            this.setHeaderLoadingState(true);
        }
        this.newsRepository.getContents(isRefresh, this.lastContentKey, loadCallback);
    }

    /**
     * Asks ContentManager for the cached contents. They come back through the same loadCallback as
     * network pages.
     */
    private void registerNewsListener() {
        this.newsRepository.getAllContentsFromCache(loadCallback);
    }

    /**
     * Updates the adapter's switches right away, then posts a full notifyDataSetChanged to the UI
     * thread.
     */
    private void refreshAdapter() {
        this.adapter.setShowComment(this.commentEnabled);
        this.adapter.setShowApprove(this.approveEnabled);
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * When the list is empty the cache is requested first, so cards can show before the network
     * refresh that always follows.
     */
    public void refreshNews() {
        if (newsItems != null && newsItems.size() == 0) {
            this.registerNewsListener();
        }
        this.loadNews(true);
    }

    /**
     * From Lollipop on, the tapped card's view is given a shared transition name and the news
     * activity is started with a scene transition that uses the card's two text colours and its
     * summary image. Older versions get a dark status bar and the normal launcher instead. The
     * view comes from findViewByPosition and is used without a null check.
     */
    private void startTransitionActivity(ContentGroup cardItem, View view, Bundle bundle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bundle.putBoolean("KEY_TRASINTION_ANIM", true);
            bundle.putInt("KEY_TRANSITION_BG_START_COLOUR", cardItem.item.textColor);
            bundle.putInt("KEY_TRANSITION_BG_END_COLOUR", cardItem.item.subTextColor);
            bundle.putString("KEY_TRANSITION_BG_URL", cardItem.item.summary);
            // The view and the options must use the same transition name string for the
            // shared-element animation to match them.
            view.setTransitionName(activity.getResources().getString(R.string.news_card_transition));
            Intent intent = new Intent(activity, NewsWebViewActivity.class);
            intent.putExtras(bundle);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ActivityOptionsCompat mActivityOptionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,
                    view, activity.getResources().getString(R.string.news_card_transition));
            ActivityCompat.startActivity(activity, intent, mActivityOptionsCompat.toBundle());
        } else {
            bundle.putBoolean("KEY_STATUSBAR_USE_DARK_MODE", true);
            this.launchWebView(bundle);
        }
    }

    /**
     * Launches with the application context, not the activity.
     */
    private void launchWebView(Bundle bundle) {
        NewsLauncher.launch(AppContext.context, bundle);
    }

    /**
     * Finds every card or inner item whose title or source equals sourceId. It updates the like
     * flag and count, saves them, refreshes the row with payload 1 and sends the like or cancel to
     * the server. The loop does not stop at the first match. Each match is reported once.
     */
    private void updateApproveState(String sourceId, boolean approve) {
        if (this.adapter == null) return;
        int position = 0;
        for (ContentGroup cardItem : this.newsItems) {
            // A group's own item is checked first. Its inner items are searched only when the
            // group's item does not match.
            if ((!TextUtils.isEmpty(cardItem.item.title) && cardItem.item.title.equals(sourceId)) ||
                    (!TextUtils.isEmpty(cardItem.item.source) && cardItem.item.source.equals(sourceId))) {
                if (approve) {
                    cardItem.item.selected = true;
                    // Example: a card at 7 likes gets APPROVE true and becomes selected at 8. A
                    // later false brings it back to 7 and unselected.
                    cardItem.item.approveCount++;
                } else {
                    cardItem.item.selected = false;
                    cardItem.item.approveCount--;
                }
                // position counts groups in newsItems, so the header count is added to get the row
                // in the wrapped adapter.
                this.newsStore.updateApproveState(cardItem.item.id, cardItem.item.approveCount, cardItem.item.selected);
                this.headerAdapter.notifyItemChanged(this.headerAdapter.getHeaderCount() + position, 1);
                this.reportApproveState(sourceId, approve);
            } else if (cardItem.items != null && cardItem.items.size() > 0) {
                for (ContentItem extra : cardItem.items) {
                    if ((!TextUtils.isEmpty(extra.title) && extra.title.equals(sourceId)) ||
                            (!TextUtils.isEmpty(extra.source) && extra.source.equals(sourceId))) {
                        if (approve) {
                            extra.selected = true;
                            extra.approveCount++;
                        } else {
                            extra.selected = false;
                            extra.approveCount--;
                        }
                        // The group's inner list is saved again as a whole without NewsCardStyle
                        // entries, so the date card added by insertTemperatureCard is never
                        // stored.
                        List<ContentItem> extraList = new ArrayList<>();
                        for (ContentItem item : cardItem.items) {
                            if (!(item instanceof NewsCardStyle)) {
                                extraList.add(item);
                            }
                        }

                        this.newsStore.saveApproveList(cardItem.item.id, extraList);
                        this.headerAdapter.notifyItemChanged(this.headerAdapter.getHeaderCount() + position, 1);
                        this.reportApproveState(sourceId, approve);
                    }
                }
            }
            position++;
        }
    }

    /**
     * Sends the like state change for the item to the server through LikeHelper or
     * CancelLikeHelper.
     */
    private void reportApproveState(String sourceId, boolean approved) {
        if (approved) {
            LikeHelper.sendLike(sourceId);
        } else {
            CancelLikeHelper.sendCancelLike(sourceId);
        }
    }

    /**
     * Adds one vote to option index of the matching item, marks the vote as checked and records
     * the chosen index, then saves it. No row is refreshed here.
     */
    private void updateVoteCount(String sourceId, int index) {
        if (this.adapter == null) return;
        for (ContentGroup cardItem : this.newsItems) {
            if ((!TextUtils.isEmpty(cardItem.item.title) && cardItem.item.title.equals(sourceId)) ||
                    (!TextUtils.isEmpty(cardItem.item.source) && cardItem.item.source.equals(sourceId))) {
                // The index must be below the option count. For example, with 3 options, index 2
                // adds to the third option and index 3 is ignored. This break leaves the whole
                // group loop after the first matching main item.
                if (cardItem.item.extra != null && cardItem.item.extra.options != null && index < cardItem.item.extra.options.size()) {
                    cardItem.item.extra.options.get(index).count++;
                    cardItem.item.extra.checked = true;
                    cardItem.item.extra.index = index;
                    this.newsStore.updateVoteState(cardItem.item.id, cardItem.item.extra);
                    break;
                }
            } else if (cardItem.items != null && cardItem.items.size() > 0) {
                for (ContentItem extra : cardItem.items) {
                    if ((!TextUtils.isEmpty(extra.title) && extra.title.equals(sourceId)) ||
                            (!TextUtils.isEmpty(extra.source) && extra.source.equals(sourceId))) {

                        if (extra.extra != null && extra.extra.options != null && index < extra.extra.options.size()) {
                            extra.extra.checked = true;
                            extra.extra.options.get(index).count++;
                            extra.extra.index = index;
                            List<ContentItem> extraList = new ArrayList<>();
                            for (ContentItem item : cardItem.items) {
                                if (!(item instanceof NewsCardStyle)) {
                                    extraList.add(item);
                                }
                            }
                            this.newsStore.saveVoteList(cardItem.item.id, extraList);
                            // This break only leaves the inner-item loop, so later groups are
                            // still checked.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Submits the vote and broadcasts the result code for the same URL, so the page that asked for
     * the vote gets the reply.
     */
    private void sendVote(String url, int index) {
        VoteSubmitter.submitVote(url, index, new VoteSubmitter.VoteResultCallback() {
            @Override
            public void onResult(int code) {
                FileLog.logInfo(logTag, "vote result=" + code);
                NewsBroadcastSender.sendVoteResp(url, code);
            }
        });
    }

    /**
     * count is a change, not a total. A card with 4 comments and NUM 1 ends at 5. A missing NUM
     * defaults to 0, which leaves the count unchanged but still saves it and refreshes the row.
     */
    private void updateCommentCount(String sourceId, int count) {
        if (this.adapter == null) return;
        int position = 0;
        for (ContentGroup cardItem : this.newsItems) {
            if ((!TextUtils.isEmpty(cardItem.item.title) && cardItem.item.title.equals(sourceId)) ||
                    (!TextUtils.isEmpty(cardItem.item.source) && cardItem.item.source.equals(sourceId))) {
                cardItem.item.commentCount += count;
                this.newsStore.updateCommentCount(cardItem.item.id, cardItem.item.commentCount);
                this.headerAdapter.notifyItemChanged(this.headerAdapter.getHeaderCount() + position, 1);
            } else if (cardItem.items != null && cardItem.items.size() > 0) {
                for (ContentItem extra : cardItem.items) {
                    if ((!TextUtils.isEmpty(extra.title) && extra.title.equals(sourceId)) ||
                            (!TextUtils.isEmpty(extra.source) && extra.source.equals(sourceId))) {
                        extra.commentCount += count;
                        List<ContentItem> extraList = new ArrayList<>();
                        for (ContentItem item : cardItem.items) {
                            if (!(item instanceof NewsCardStyle)) {
                                extraList.add(item);
                            }
                        }

                        this.newsStore.saveCommentList(cardItem.item.id, extraList);
                        this.headerAdapter.notifyItemChanged(this.headerAdapter.getHeaderCount() + position, 1);
                    }
                }
            }
            position++;
        }
    }

    /**
     * Runs the matching update on the receiver thread for each action. The URL extra is used as
     * the sourceId that updateApproveState, updateVoteCount and updateCommentCount compare with
     * each card's title or source.
     */
    public class NewsCardBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (null != intent && !TextUtils.isEmpty(intent.getAction())) {
                String action = intent.getAction();
                if (action.equals("UPDATE_VOTE_INFO")) {
                    String url = intent.getStringExtra("URL");
                    // A missing INDEX defaults to 0, so the first option gets the vote.
                    int index = intent.getIntExtra("INDEX", 0);
                    updateVoteCount(url, index);
                } else if (action.equals("ACTION_UPDATE_APPROVE")) {
                    String url = intent.getStringExtra("URL");
                    // A missing APPROVE defaults to true, which counts as a like. Only this branch
                    // catches exceptions from its update.
                    boolean approve = intent.getBooleanExtra("APPROVE", true);
                    try {
                        updateApproveState(url, approve);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else if (action.equals("ACTION_SEND_VOTE_REQ")) {
                    String url = intent.getStringExtra("URL");
                    int index = intent.getIntExtra("INDEX", 0);
                    sendVote(url, index);
                } else if (action.equals("ACTION_UPDATE_COMMENT")) {
                    String sourceId = intent.getStringExtra("URL");
                    int count = intent.getIntExtra("NUM", 0);
                    updateCommentCount(sourceId, count);
                }
            }
        }
    }

}
