/*
 * Builds the encyclopedia home page. createPageView inflates the layout, makes the search block
 * open a separate search screen, sets up a two-column grid of news entries and shows the device
 * model name. onPageInit then attaches the portal feed view, starts the tab fetch through
 * PortalTabsLoader and loads the hot-word config. Both callbacks post their work to the UI thread
 * with runOnUiThread before they touch views or newsList. A weak-reference message handler adds
 * the portal, refreshes the model text and runs a five-second search-hint roll that reschedules
 * itself; page stop and destroy cancel that roll. createPageView must run before onPageInit and
 * the other page callbacks, because they use the activity, dataSource, handleLogic and views it
 * sets.
 */
package com.tencent.belnonor.ui.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.logic.NewsContentInfoHandleLogic;
import com.tencent.belnonor.apps.news.object.NewsExtraInfo;
import com.tencent.belnonor.apps.news.object.NewsTag;
import com.tencent.belnonor.apps.news.object.NewsTagGroup;
import com.tencent.belnonor.apps.news.ui.NewsSearchActivity;
import com.tencent.belnonor.apps.news.ui.components.NewsContentInfoScrollView;
import com.tencent.belnonor.apps.news.ui.components.SearchBlock;
import com.tencent.belnonor.apps.news.ui.components.NewsFeedsFrame;
import com.tencent.belnonor.apps.news.ui.components.NewsEmptyPlaceholder;
import com.tencent.belnonor.apps.news.ui.components.NewsHelpAdapter;
import com.tencent.belnonor.apps.news.ui.components.WeakReferenceHandler;
import com.tencent.belnonor.common.webview.NewsLauncher;
import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;
import com.tencent.wscl.wslib.platform.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

import app.AppContext;
import app.news.ManufacturerStats;
import app.news.NewsConfigCache;
import app.news.PortalNewsCache;
import app.news.PortalTabsLoader;
import app.report2.SoftUseUploadController;
import app.home.tab2.HomeTab;
import prefs.SharedPrefsSettings;

/**
 * 手机百科
 *
 */
public class NewsContentFragment extends BelnoNorHomePageBaseFragment {
    /**
     * Shows the model name chosen by updateModelText. Its height is also sent to the search screen
     * as "head".
     */
    private TextView modelText;

    /**
     * Host activity passed to createPageView. It is used for runOnUiThread, for starting the
     * search screen and for building the portal and grid.
     */
    private Activity activity;

    private SearchBlock searchBlock;

    private NewsContentInfoHandleLogic handleLogic;

    private NewsEmptyPlaceholder topicView = null;
    /**
     * Created lazily by addPortal, so it stays null until onPageInit. Every callback therefore
     * checks it for null first.
     */
    private NewsFeedsFrame portalView = null;
    private NewsContentInfoScrollView contentScrollView;
    private View loadingView;
    private LinearLayout loadingContainer;

    private volatile boolean dataLoaded = true;
    private NewsHelpAdapter newsAdapter;
    /**
     * Backing list shared with newsAdapter and indexed by the click handler. It is refilled in
     * place, never replaced, so the adapter keeps seeing the same object.
     */
    private List<NewsExtraInfo> newsList = new ArrayList<>();
    private LinearLayout adContainer;
    private RecyclerView recyclerView;

    private PortalTabsLoader dataSource;
    /**
     * Receives the result of dataSource.fetch(). A null or empty tab list hides the ad container;
     * otherwise the grid is refilled and shown. onFailed leaves the current grid and visibility
     * untouched.
     */
    private PortalTabsLoader.Listener dataListener = new PortalTabsLoader.Listener() {
        @Override
        public void onTabsLoaded(final List<NewsExtraInfo> tabs) {
            if (tabs == null || tabs.size() == 0) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adContainer.setVisibility(View.GONE);
                    }
                });
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing and then adding all tabs keeps the list instance the adapter
                        // was built with; notifyDataSetChanged then rebinds every item.
                        newsList.clear();
                        newsList.addAll(tabs);
                        newsAdapter.notifyDataSetChanged();
                        adContainer.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        @Override
        public void onFailed() {
        }
    };

    /**
     * Fields set here are needed by every later callback. The application context is stored in
     * AppContext.context before setupRecycler, because the grid's click handler launches pages
     * through it.
     */
    @Override
    public View createPageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Activity activity) {
        this.activity = activity;
        View view = inflater.inflate(R.layout.testfeedsframe, null);
        dataSource = new PortalTabsLoader(dataListener);
        AppContext.context = activity.getApplicationContext();
        contentScrollView = view.findViewById(R.id.newsmainview);
        adContainer = view.findViewById(R.id.navi_ad_container);
        modelText = view.findViewById(R.id.model);
        searchBlock = view.findViewById(R.id.search_block);
        // Focusing the input opens NewsSearchActivity instead of typing on this page. The bundle
        // passes the block's screen bounds and current hint, and overridePendingTransition(0, 0)
        // turns off the switch animation.
        searchBlock.setInputFocusListener(new SearchBlock.InputFocusListener() {
            @Override
            public void onFocus() {
                Intent intent = new Intent();
                intent.setClass(NewsContentFragment.this.activity, NewsSearchActivity.class);
                Bundle bundle = buildSearchBundle(searchBlock);
                if (bundle != null) {
                    intent.putExtra("view_info", bundle);
                }
                startActivity(intent);
                NewsContentFragment.this.activity.overridePendingTransition(0, 0);
            }
        });
        searchBlock.setInputBlockWeight(7.0F);

        loadingContainer = view.findViewById(R.id.loading_container);
        loadingView = view.findViewById(R.id.loading);

        setupRecycler(view);
        updateModelText();

        // Receiver Logic
        handleLogic = new NewsContentInfoHandleLogic(this.activity, new NewsContentInfoHandleLogic.NewsActionListener() {
            // Package-added and news-read events are shown as tips on the portal. They are dropped
            // while portalView is still null, that is, before onPageInit.
            @Override
            public void onPackageAdded(String pkg) {
                if (portalView != null) {
                    portalView.showTip(pkg);
                }
            }

            @Override
            public void onNewsRead(String jsonKey, int count) {
                if (portalView != null) {
                    portalView.showTipWithType(jsonKey, count);
                }
            }

        });
        return view;
    }

    /**
     * Builds the adapter over newsList and a grid layout of span count 2, then attaches both to
     * the recycler.
     */
    private void setupRecycler(View root) {
        // setup recycler
        newsAdapter = new NewsHelpAdapter(newsList, new NewsHelpAdapter.ItemClickListener() {
            @Override
            public void onClick(String title, String desc, String date, final int index) {
                // index is the adapter position in newsList. The entry's name becomes the fixed
                // page title and its desc field is passed as the URL, after the click is reported.
                ManufacturerStats.reportClick(newsList.get(index).name, desc);
                Bundle launchBundle = new Bundle();
                launchBundle.putString("title", newsList.get(index).name);
                launchBundle.putBoolean("fixed_title", true);
                launchBundle.putString("url", newsList.get(index).desc);
                NewsLauncher.launch(AppContext.context, launchBundle);
            }

            @Override
            public void onItemBound(String pos, String title, int realPos) {
                ManufacturerStats.reportShow(pos, title);
            }
        });
        recyclerView = root.findViewById(R.id.help_recycler);
        final GridLayoutManager layoutManager = new GridLayoutManager(activity.getApplicationContext(), 2);
        // With span count 2, an ordinary item gets 1 column, so two items share a row. A type-2 or
        // type-3 item returns getSpanCount() = 2 and sits alone on its row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = newsAdapter.getItemViewType(position);
                // view types 2 and 3 take the full row
                if (type == 2 || type == 3) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(newsAdapter);
        // With no item animator, notifyDataSetChanged redraws the items without change animations.
        recyclerView.setItemAnimator(null);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Asks dataSource to load tabs; the results arrive through dataListener.
     */
    private void refreshData() {
        dataSource.fetch();
    }

    /**
     * The null check makes repeated calls, from onPageInit or msgAddPortal, add only one portal.
     * The portal fills the scroll view and gets a reference to it through setPortalContainer.
     */
    private void addPortal() {
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        if (portalView == null) {
            portalView = new NewsFeedsFrame(activity, null);
            contentScrollView.addView(portalView, param);
            portalView.setPortalContainer(contentScrollView);
        }
    }

    /**
     * Holds the fragment through a weak reference, so onMessage gets null once the fragment is
     * gone and does nothing.
     */
    public WeakReferenceHandler<NewsContentFragment> messageHandler = new WeakReferenceHandler<NewsContentFragment>(this) {
        @Override
        protected void onMessage(NewsContentFragment fragment, Message msg) {
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case msgAddPortal:
                    fragment.addPortal();
                    break;
                case msgUpdateModel:
                    fragment.updateModelText();
                    break;
                // Removing pending roll messages first leaves one loop at most. For example, if a
                // delayed roll from onPageResult is queued when showHotWords sends an immediate
                // one, the immediate message cancels the delayed one and schedules the next roll 5
                // s later.
                case msgRollSearch:
                    messageHandler.removeMessages(msgRollSearch);
                    // do the roll
                    searchBlock.startRoll();
                    messageHandler.sendEmptyMessageDelayed(msgRollSearch, 5 * 1000L);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Codes handled by messageHandler: 10 adds the portal, 12 refreshes the model text and 16
     * rolls the hint. Any other code reaches the default branch and does nothing.
     */
    private final int msgAddPortal = 10;
    private final int msgTopic = 11;
    private final int msgUpdateModel = 12;
    private final int msgReserved13 = 13;
    private final int msgReserved14 = 14;
    private final int msgReserved15 = 15;
    private final int msgRollSearch = 16;

    /**
     * A null or empty list is ignored. A single tag also becomes the fixed hint. All tag names are
     * handed to setHints, and the roll starts at once.
     */
    private void showHotWords(List<NewsTag> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        if (tags.size() == 1) {
            NewsTag tag = tags.get(0);
            searchBlock.setSearchHint(tag.name);
        }
        List<String> hotwords = new ArrayList<>();
        for (NewsTag tag : tags) {
            hotwords.add(tag.name);
        }
        searchBlock.setHints(hotwords);
        messageHandler.sendEmptyMessage(msgRollSearch);
    }

    /**
     * Fallback order is the stored setting, then PlatformInfo.getModel(), then the string
     * resource. For example, an empty setting and a reported model "X" show "X".
     */
    private void updateModelText() {
        String show_model = SharedPrefsSettings.getInstance().getString("N_E_W_S_C_A_N_S_H_O_W_M_O_D_E_L", "");
        if (TextUtils.isEmpty(show_model)) {
            show_model = PlatformInfo.getModel();
            if (TextUtils.isEmpty(show_model)) {
                show_model = getString(R.string.news_content_title_v);
            }
        }
        modelText.setText(show_model);
    }

    // ====== CALLBACKS ====== START
    @Override
    public void onPageAttach(Context context, Activity activity) {
        super.onPageAttach(context, activity);
    }

    /**
     * Tears down in this order: receivers from handleLogic, the portal, the news cache, a stats
     * upload, and finally the pending hint roll.
     */
    @Override
    public void onPageDestroy(Activity activity) {
        super.onPageDestroy(activity);

        handleLogic.unregisterReceivers();

        if (portalView != null) {
            portalView.onReset();
        }

        PortalNewsCache.getInstance().clearCache();
        ManufacturerStats.reportUploadAndSync();
        messageHandler.removeMessages(msgRollSearch);
    }

    @Override
    public void onPageStart(Activity activity) {
        super.onPageStart(activity);
        if (portalView != null) {
            portalView.onStart();
        }
    }

    /**
     * Each time this runs, the portal shows its empty view, the search input is reset and the
     * first roll is queued 5 s later. That roll then repeats until the page stops.
     */
    @Override
    public void onPageResult(Activity activity, HomeTab refreshResult) {
        super.onPageResult(activity, refreshResult);

        if (portalView != null) {
            portalView.showEmptyView();
        }

        searchBlock.resetInput(false);
        // start the roll
        messageHandler.sendEmptyMessageDelayed(msgRollSearch, 5 * 1000L);

        SoftUseUploadController.reportCount(33385, false);
    }

    /**
     * Cancelling the roll before stopping the portal keeps the hint loop from running while the
     * page is stopped.
     */
    @Override
    public void onPageStop(Activity activity) {
        super.onPageStop(activity);

        messageHandler.removeMessages(msgRollSearch);
        if (portalView != null) {
            portalView.onStop();
        }
    }

    /**
     * addPortal runs first, so the tips and hideLoading below have a view to act on. hideLoading
     * is called right after the fetch and config load are started; it does not wait for their
     * results.
     */
    @Override
    public void onPageInit(Activity activity) {
        super.onPageInit(activity);

        addPortal();
        // report
        ManufacturerStats.reportNewsRefresh();
        // refresh
        refreshData();

        NewsConfigCache.loadConfig(new NewsConfigCache.ConfigCallback() {
            @Override
            public void onSuccess(final NewsTagGroup tagGroup) {
                // Only a non-empty tag list changes the hints. A null group, an empty list or
                // onFailure leaves the current hints as they are.
                if (tagGroup != null && tagGroup.tags != null && tagGroup.tags.size() != 0) {
                    NewsContentFragment.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showHotWords(tagGroup.tags);
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
            }
        });

        if (portalView != null) {
            portalView.hideLoading();
        }
    }

    /**
     * Collects the block's screen position from getLocationOnScreen, its size, the model text
     * height and the current hint. For example, a block at (0, 200) measuring 1080 by 120 gives
     * left 0, top 200, width 1080 and height 120.
     */
    private Bundle buildSearchBundle(View block) {
        // calculate pos and size
        int[] pos = new int[2];
        block.getLocationOnScreen(pos);
        int left = pos[0];
        int top = pos[1];
        int width = block.getWidth();
        int height = block.getHeight();
        Bundle bundle = new Bundle();
        bundle.putInt("left", left);
        bundle.putInt("top", top);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putInt("head", modelText.getHeight());
        bundle.putString("input_hint", searchBlock.getCurrentHint());

        return bundle;
    }

    @Override
    public String getPageName() {
        return "手机百科";
    }
}
