/*
 * Page fragment for a news section. It shows the device brand as the title and hosts a
 * NewsTabController over the nav tabs and pager. It also holds a SearchBlock whose focus opens
 * NewsSearchActivity with the block's screen geometry. Search hints come from NewsConfigCache and
 * are applied on the UI thread. After onPageResult, the handler re-posts the refresh message every
 * 5 seconds to roll the hint; hiding, onPageStart and onPageDestroyView cancel it. onPageInit
 * calls tabController.onStop once, onPageResult onResume, onPageStart onPause and
 * onPageDestroyView onStart.
 */
package com.tencent.belnonor.apps.newsv2.ui;

import app.home.tab2.HomeTab;

import app.report2.SoftUseUploadController;

import app.ui.util.MiuiJumpUtil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.object.NewsTag;
import com.tencent.belnonor.apps.news.object.NewsTagGroup;
import com.tencent.belnonor.apps.news.ui.NewsSearchActivity;
import com.tencent.belnonor.apps.news.ui.components.SearchBlock;
import com.tencent.belnonor.apps.news.ui.components.WeakReferenceHandler;
import com.tencent.belnonor.apps.newsv2.BrandNameHelper;
import com.tencent.belnonor.ui.home.fragment.BelnoNorHomePageBaseFragment;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.news.ManufacturerStats;
import app.news.NewsConfigCache;

public class NewsFragment extends BelnoNorHomePageBaseFragment {
    private static final String TAG = "NewsFragment";

    private Activity activity;
    private TextView machineModelView;
    private NewsTabController tabController;
    private SearchBlock searchBlock;
    private boolean firstStart = true;

    public NewsFragment() {
    }

    @Override
    public View createPageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, Activity activity) {
        this.activity = activity;
        View rootView = inflater.inflate(R.layout.fragment_news, null);
        machineModelView = (TextView) rootView.findViewById(R.id.machine_model);
        tabController = new NewsTabController(this.activity, (NavTabsView)rootView.findViewById(R.id.news_nav_tab), (ViewPager)rootView.findViewById(R.id.news_viewpager));
        updateTitle();
        searchBlock = (SearchBlock) rootView.findViewById(R.id.search_block);

        searchBlock.setInputFocusListener(new SearchBlock.InputFocusListener() {
            @Override
            public void onFocus() {
                Intent intent = new Intent();
                intent.setClass(NewsFragment.this.activity, NewsSearchActivity.class);
                // The bundle is never null, so view_info is always attached: the block's screen
                // rectangle, the title height and the current hint.
                Bundle bundle = buildSearchBundle(searchBlock);
                if (bundle != null) {
                    intent.putExtra("view_info", bundle);
                }
                startActivity(intent);
                // Passing 0, 0 turns off the activity transition animation.
                NewsFragment.this.activity.overridePendingTransition(0, 0);
            }
        });
        searchBlock.setInputBlockWeight(7.0f);

        NewsConfigCache.loadConfig(new NewsConfigCache.ConfigCallback() {
            @Override
            public void onSuccess(final NewsTagGroup tagGroup) {
                // A null or empty tag list leaves the SearchBlock hints as they are; otherwise the
                // hints are set on the UI thread.
                if (tagGroup == null || tagGroup.tags == null || tagGroup.tags.size() == 0) {
                    return;
                }
                NewsFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showSearchHints(tagGroup.tags);
                    }
                });
            }

            @Override
            public void onFailure() {
            }
        });
        return rootView;
    }

    @Override
    public void onPageViewCreated(View rootView, Bundle savedInstanceState, Activity activity) {
        super.onPageViewCreated(rootView, savedInstanceState, activity);
    }
    private void updateTitle(){
        String brandName = BrandNameHelper.getBrandName();
        String title;
        if(TextUtils.isEmpty(brandName)){
            title = getString(R.string.news_content_title_v);
        }else{
            title = brandName;
        }
        machineModelView.setText(title);
    }
    @Override
    public void onPageInit(Activity activity) {
        FileLog.logInfo(TAG, "onStart");
        super.onPageInit(activity);
        ManufacturerStats.reportNewsRefresh();
        // firstStart limits the onStop call to the first onPageInit; tabController is null until
        // createPageView has run.
        if (firstStart && tabController != null) {
            tabController.onStop();
            firstStart = false;
        }
    }

    @Override
    public void onPageResult(Activity activity, HomeTab homeTab) {
        super.onPageResult(activity, homeTab);
        SoftUseUploadController.reportCount(33385,false);
        searchBlock.resetInput(false);
        // Starts the hint roll. If several messages are queued, the first to fire removes the rest
        // before re-posting, so only one cycle continues.
        handler.sendEmptyMessageDelayed(refreshMessageWhat, 5000);
        // MIUI devices report one extra counter.
        if(MiuiJumpUtil.isMiuiVersion()){
            SoftUseUploadController.reportCount(35306, false);
        }
        tabController.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops the roll; showing again does not restart it here, only onPageResult does.
        tabController.onTabVisibilityChanged(hidden);
        if (hidden) {
            handler.removeMessages(refreshMessageWhat);
        }
    }

    @Override
    public void onPageStart(Activity activity) {
        FileLog.logInfo(TAG, "onPause");
        super.onPageStart(activity);
        handler.removeMessages(refreshMessageWhat);
        tabController.onPause();
    }

    @Override
    public void onPageDestroyView(Activity activity) {
        super.onPageDestroyView(activity);
        handler.removeMessages(refreshMessageWhat);
        tabController.onStart();
        ManufacturerStats.reportUploadAndSync();
    }

    @Override
    public String getPageName() {
        return "手机百科";
    }

    /**
     * Message code for the hint roll, shared by the handler and by every lifecycle method that
     * cancels it.
     */
    private final int refreshMessageWhat = 16;

    public WeakReferenceHandler<NewsFragment> handler = new WeakReferenceHandler<NewsFragment>(this) {
        @Override
        protected void onMessage(NewsFragment refer, Message msg) {
            // A null referent drops the message without re-posting, which ends the cycle.
            if (refer == null) {
                return;
            }
            if (msg.what == refreshMessageWhat) {
                // Removing any pending copies before re-posting keeps a single message in the
                // queue.
                handler.removeMessages(refreshMessageWhat);
                searchBlock.startRoll();
                handler.sendEmptyMessageDelayed(refreshMessageWhat, 5000);
            }
        }
    };

    /**
     * getLocationOnScreen gives absolute coordinates. The hint comes from searchBlock, not from
     * the view parameter, and "head" is the title view's height.
     */
    private Bundle buildSearchBundle(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        Bundle bundle = new Bundle();
        int left = location[0];
        int top = location[1];
        int width = view.getWidth();
        int height = view.getHeight();
        bundle.putInt("left", left);
        bundle.putInt("top", top);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putInt("head", machineModelView.getHeight());
        bundle.putString("input_hint", searchBlock.getCurrentHint());
        return bundle;
    }

    private void showSearchHints(List<NewsTag> tags) {
        if (tags == null || tags.size() == 0) {
            return;
        }
        // A single tag also becomes the static hint; every tag, that one included, still goes into
        // the rolling list.
        if (tags.size() == 1) {
            searchBlock.setSearchHint(tags.get(0).name);
        }
        List<String> names = new ArrayList<>();
        for (NewsTag tag : tags) {
            names.add(tag.name);
        }
        searchBlock.setHints(names);
    }
}
