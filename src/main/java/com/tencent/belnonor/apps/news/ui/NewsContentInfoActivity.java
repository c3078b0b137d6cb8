/*
 * Builds a news page from several parts: a scroll view that holds a feed frame created on first
 * need, a two-column grid of portal entries, a search block whose hints rotate on a timer, and a
 * device model label. initData looks up the views and builds the adapter. onUIInitFinished then
 * starts the tab fetch and the config load. Both callbacks go through runOnUiThread before they
 * touch views or the shared items list. mHandler runs deferred work, including a hint roll that
 * reschedules itself every 5000 ms until onDestroy cancels it.
 */
package com.tencent.belnonor.apps.news.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import app.AppContext;
import app.news.ManufacturerStats;
import app.news.NewsConfigCache;
import app.news.PortalNewsCache;
import app.news.PortalTabsLoader;
import com.tencent.belnonor.apps.news.logic.NewsContentInfoHandleLogic;
import com.tencent.belnonor.apps.news.object.NewsExtraInfo;
import com.tencent.belnonor.apps.news.object.NewsTag;
import com.tencent.belnonor.apps.news.object.NewsTagGroup;
import com.tencent.belnonor.apps.news.ui.components.NewsContentInfoScrollView;
import com.tencent.belnonor.apps.news.ui.components.NewsFeedsFrame;
import com.tencent.belnonor.apps.news.ui.components.NewsHelpAdapter;
import com.tencent.belnonor.apps.news.ui.components.SearchBlock;
import com.tencent.belnonor.apps.news.ui.components.WeakReferenceHandler;
import common.display.StatusBarUtil2;
import com.tencent.belnonor.common.webview.NewsLauncher;
import prefs.SharedPrefsSettings;
import com.tencent.belnonor.ui.base.activity.PimBaseActivity;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

public class NewsContentInfoActivity extends PimBaseActivity {
    private final String TAG = NewsContentInfoActivity.class.getSimpleName();
    public final static String INPUT_HINT = "input_hint";
    public final static String HEAD = "head";
    private NewsContentInfoScrollView scrollView;
    private LinearLayout adContainer;
    private TextView modelText;
    private NewsFeedsFrame newsView = null;
    private volatile boolean isActive = true;

    /**
     * The same list object is handed to helpAdapter at construction, so the listener replaces its
     * contents in place instead of reassigning the field.
     */
    private List<NewsExtraInfo> items = new ArrayList<>();
    private PortalTabsLoader newsProtocol;
    private PortalTabsLoader.Listener protocolListener = new PortalTabsLoader.Listener() {
        @Override public void onTabsLoaded(final List<NewsExtraInfo> items) {
            // A null or empty result only hides the ad container. Items from an earlier load stay
            // in the list.
            if (items == null || items.size() == 0) {
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        adContainer.setVisibility(View.GONE);
                    }
                });
                return;
            }
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    // Clear, refill and notify all run together on the UI thread, so the adapter
                    // never lays out a half-replaced list.
                    NewsContentInfoActivity.this.items.clear();
                    NewsContentInfoActivity.this.items.addAll(items);
                    helpAdapter.notifyDataSetChanged();
                    adContainer.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override public void onFailed() {

        }
    };

    private NewsHelpAdapter helpAdapter;

    private RecyclerView helpRecycler;

    private SearchBlock searchBlock;
    private NewsContentInfoHandleLogic handleLogic;
    /**
     * onMessage handles only codes 10, 12 and 16. Any other code falls through the switch and does
     * nothing.
     */
    private final int MSG_LOAD_DATA = 10;
    private final int MSG_SHOW_LIST = 11;
    private final int MSG_REFRESH_MODEL = 12;
    private final int MSG_SEARCH_HINT = 13;
    private final int MSG_14 = 14;
    private final int MSG_15 = 15;
    private final int MSG_SEARCH_REFRESH = 16;

    public WeakReferenceHandler<NewsContentInfoActivity> mHandler =
        new WeakReferenceHandler<NewsContentInfoActivity>(this) {
            @Override
            protected void onMessage(NewsContentInfoActivity weakReferenceInstance,
                                     Message message) {
                // Returns early when the handler no longer has an activity to act on.
                if (weakReferenceInstance == null) {
                    return;
                }
                switch (message.what) {
                    case MSG_LOAD_DATA: {
                        weakReferenceInstance.ensureNewsView();
                        break;
                    }
                    case MSG_REFRESH_MODEL: {
                        weakReferenceInstance.readJumpFromIntent();
                        break;
                    }
                    case MSG_SEARCH_REFRESH: {
                        // roll the search hints and schedule the next roll
                        searchBlock.startRoll();
                        // 500 * 10 gives a 5000 ms period. Each roll posts the next one, so the
                        // chain runs until onDestroy removes MSG_SEARCH_REFRESH.
                        mHandler.sendEmptyMessageDelayed(MSG_SEARCH_REFRESH, 500 * 10);
                        break;
                    }
                }
            }
        };

    @Override
    protected void initData() {
        // Creating the loader does not fetch anything. The request starts only in loadNewsData,
        // after UI init.
        newsProtocol = new PortalTabsLoader(protocolListener);
        setContentView(R.layout.testfeedsframe);
        findViewById(R.id.page_tool_bar).setVisibility(View.GONE);
        // Sets the static context that the grid click handler later passes to NewsLauncher.
        AppContext.context = getApplicationContext();
        scrollView = (NewsContentInfoScrollView) findViewById(R.id.newsmainview);
        adContainer = (LinearLayout) findViewById(R.id.navi_ad_container);
        modelText = (TextView) findViewById(R.id.model);
        searchBlock = (SearchBlock) findViewById(R.id.search_block);
        searchBlock.setInputFocusListener(new SearchBlock.InputFocusListener() {
            @Override
            public void onFocus() {
                Intent intent = new Intent();
                intent.setClass(NewsContentInfoActivity.this, NewsSearchActivity.class);
                Bundle bundle = buildSearchBundle(searchBlock);
                if (bundle != null) {
                    intent.putExtra("view_info", bundle);
                }
                startActivity(intent);
                // Passing zero for both animations turns off the default window transition into
                // the search screen.
                overridePendingTransition(0, 0);
            }
        });
        searchBlock.setInputBlockWeight(7.0F);
        // These three run after the view lookups above, because they use scrollView and modelText.
        // jumpToBackUriIfNeeded creates helpAdapter, which must exist before the tab listener can
        // notify it.
        jumpToBackUriIfNeeded();
        ensureNewsView();
        readJumpFromIntent();
        // handleLogic is created last. onDestroy calls unregisterReceivers on it without a null
        // check.
        handleLogic = new NewsContentInfoHandleLogic(this,
            new NewsContentInfoHandleLogic.NewsActionListener() {
                @Override
                public void onPackageAdded(String packageName) {
                    if (newsView != null) {
                        newsView.showTip(packageName);
                    }
                }

                @Override
                public void onNewsRead(String tag, int readCount) {
                    if (newsView != null) {
                        newsView.showTipWithType(tag, readCount);
                    }
                }
            });
    }

    @Override
    protected void applyStatusBarColor() {
        StatusBarUtil2.setStatusBarColor(this, getResources().getColor(R.color.white));
        // Layout-fullscreen lets content draw under the status bar. The light-status-bar flag asks
        // for dark icons to suit the white bar colour set above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().getDecorView()
                .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    protected void onUIInitFinished() {
        ManufacturerStats.reportNewsRefresh();
        // The fetch starts here, after initData has built helpAdapter, so the listener always has
        // an adapter to notify.
        loadNewsData();
        NewsConfigCache.loadConfig(new NewsConfigCache.ConfigCallback() {
            @Override
            public void onSuccess(final NewsTagGroup group) {
                // A null group, null tag list or empty tag list returns without touching the
                // search block, so its current hint stays.
                if (group == null || group.tags == null || group.tags.size() == 0) {
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setSearchHints(group.tags);
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        });
    }

    private void setSearchHints(List<NewsTag> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        // With one tag, that name is also set as the fixed hint. Execution then continues, so the
        // one-element list still goes to setHints and the roll starts.
        if (tags.size() == 1) {
            searchBlock.setSearchHint(tags.get(0).name);
        }
        List<String> hints = new ArrayList<>();
        for (NewsTag tag : tags) {
            hints.add(tag.name);
        }
        searchBlock.setHints(hints);
        // The first roll happens at once. Later rolls come from the handler rescheduling itself.
        mHandler.sendEmptyMessage(MSG_SEARCH_REFRESH);
    }

    private void readJumpFromIntent() {

        // Fallback order is the stored preference, then PlatformInfo.getModel(), then the string
        // resource. For example, an empty preference and a model of "X" make the label show "X".
        String showModel = SharedPrefsSettings.getInstance()
            .getString("N_E_W_S_C_A_N_S_H_O_W_M_O_D_E_L", "");
        if (TextUtils.isEmpty(showModel)) {
            showModel = PlatformInfo.getModel();
            if (TextUtils.isEmpty(showModel)) {
                showModel = getString(R.string.news_content_title_v);
            }
        }
        modelText.setText(showModel);
    }

    private void jumpToBackUriIfNeeded() {
        helpAdapter = new NewsHelpAdapter(items, new NewsHelpAdapter.ItemClickListener() {
            @Override
            public void onClick(String mainTag, String subTag, String uri, int position) {
                // position indexes the shared items list directly. The entry's name becomes both
                // the stats key and the page title, and its desc field is sent as the url.
                ManufacturerStats.reportClick(items.get(position).name, subTag);
                Bundle bundle = new Bundle();
                bundle.putString("title", items.get(position).name);
                bundle.putBoolean("fixed_title", true);
                bundle.putString("url", items.get(position).desc);
                NewsLauncher.launch(AppContext.context, bundle);
            }

            @Override
            public void onItemBound(String mainTag, String subTag, int position) {
                ManufacturerStats.reportShow(mainTag, subTag);
            }
        });
        helpRecycler = (RecyclerView) findViewById(R.id.help_recycler);
        // The grid has two spans. getSpanSize gives view types 2 and 3 the full span count and
        // every other type one span. For example, a type-2 row followed by four ordinary items
        // lays out as one full-width row and then two rows of two.
        final GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int t = helpAdapter.getItemViewType(position);
                // view types 2 and 3 take the whole row
                if (t == 2 || t == 3) {
                    return layoutManager.getSpanCount();
                }
                return 1;
            }
        });
        helpRecycler.setLayoutManager(layoutManager);
        helpRecycler.setAdapter(helpAdapter);
        // With no item animator, notifyDataSetChanged from the tab listener redraws the grid
        // without change animations.
        helpRecycler.setItemAnimator(null);
    }

    private void loadNewsData() {
        newsProtocol.fetch();
    }

    /**
     * Can be called more than once, from initData and from MSG_LOAD_DATA. Only the first call
     * creates the frame and adds it to the scroll view; later calls just build unused params.
     */
    private void ensureNewsView() {
        LinearLayout.LayoutParams ps =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (newsView == null) {
            newsView = new NewsFeedsFrame(this, null);
            scrollView.addView(newsView, ps);
            newsView.setPortalContainer(scrollView);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handleLogic.unregisterReceivers();
        if (newsView != null) {
            newsView.onReset();
        }
        // Removing pending rolls stops the handler from calling searchBlock after the activity is
        // destroyed.
        mHandler.removeMessages(MSG_SEARCH_REFRESH);
        // Clears the shared PortalNewsCache singleton, then reports the collected stats.
        PortalNewsCache.getInstance().clearCache();
        ManufacturerStats.reportUploadAndSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (newsView != null) {
            // Pausing puts the feed frame in its loading state. Like the other lifecycle hooks, it
            // is skipped while the frame has not been created.
            newsView.showLoading();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (newsView != null) {
            // Resuming switches the frame to its empty view. resetInput runs on every resume,
            // including the return from the search screen opened on focus.
            newsView.showEmptyView();
        }
        searchBlock.resetInput(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (newsView != null) {
            newsView.onStop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (newsView != null) {
            newsView.onStart();
        }
    }

    /**
     * Packs the search block's on-screen geometry for the search screen. For example, a block at
     * (40,120) sized 600x80 gives left 40, top 120, width 600 and height 80. HEAD carries the
     * model label height and INPUT_HINT the hint showing at that moment.
     */
    private Bundle buildSearchBundle(View view) {
        int[] locations = new int[2];
        view.getLocationOnScreen(locations);
        Bundle data = new Bundle();
        int l = locations[0];
        int t = locations[1];
        int w = view.getWidth();
        int h = view.getHeight();
        data.putInt("left", l);
        data.putInt("top", t);
        data.putInt("width", w);
        data.putInt("height", h);
        data.putInt(HEAD, modelText.getHeight());
        data.putString(INPUT_HINT, searchBlock.getCurrentHint());
        return data;
    }
}
