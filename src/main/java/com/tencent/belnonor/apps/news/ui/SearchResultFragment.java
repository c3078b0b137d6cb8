/*
 * Shows news search results for one entry passed in arguments, loading them page by page through
 * NewsConfigCache. The first request, with an empty cursor, fills the list or shows the empty
 * view. Later requests start when the user pulls up at the list end and append results, using the
 * cursor from the previous page kept in nextKey. Network callbacks post view work with
 * runOnUiThread and are dropped once the activity is gone or finishing. Tapping a result opens its
 * link in a web page, and detaching reports how long the page was open.
 */
package com.tencent.belnonor.apps.news.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.object.NewsListInfo;
import com.tencent.belnonor.apps.news.object.NewsTagEntry;
import com.tencent.belnonor.apps.news.object.NewsViewItem;
import com.tencent.qqpim.apps.news.ui.SearchResultAdapter;
import com.tencent.belnonor.apps.news.ui.components.PullUpLoadListView;
import com.tencent.belnonor.common.webview.NewsLauncher;
import com.tencent.wscl.wslib.platform.FileLog;

import app.AppContext;
import app.report2.SoftUseUploadController;
import app.news.NewsConfigCache;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SearchResultFragment extends Fragment {

    private static final String logTag = SearchResultFragment.class.getSimpleName();
    private PullUpLoadListView listView;
    private SearchResultAdapter adapter;
    private List<NewsViewItem> resultList = new ArrayList<>();
    private NewsSearchActivity.SearchHandler searchHandler;
    private NewsTagEntry searchItem;
    /**
     * Empty until a page loads; replaced by each successful response's cursor.
     */
    private String nextKey = "";    // next cursor to pull up
    private RelativeLayout emptyView;
    private LinearLayout loadingContainer;
    private ImageView loadingImage;
    /**
     * A request shows the loading animation only while this is true; the first response or failure
     * clears it.
     */
    private Boolean firstLoad = true;
    /**
     * Set in onCreateView; onDetach subtracts it from the current time to get how long the page
     * was open.
     */
    private Long openTime;

    /**
     * Arguments are always set, possibly empty. A null item leaves searchItem null, so no search
     * runs.
     */
    public static SearchResultFragment newInstance(NewsTagEntry item) {
        SearchResultFragment fragment = new SearchResultFragment();
        Bundle args = new Bundle();
        if (item != null) {
            args.putSerializable("search_hint_item", item);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            searchItem = (NewsTagEntry) getArguments().getSerializable("search_hint_item");
        }
        // Each creation is counted under report id 33201.
        SoftUseUploadController.reportCount(33201, false);
    }

    private void loadResults(final String query, final String cursor) {
        // Only the first load shows the animation; later pages load without it.
        if (firstLoad) {
            loadingContainer.setVisibility(View.VISIBLE);
            loadingImage.clearAnimation();
            Animation loadingAnimation = AnimationUtils.loadAnimation(AppContext.context,
                    R.anim.news_loading_animation);
            loadingImage.startAnimation(loadingAnimation);
        }
        NewsConfigCache.fetchSearchItem(query, cursor, new NewsConfigCache.SearchItemCallback() {
            @Override
            public void onSuccess(final NewsListInfo result) {
                // A null result or item list is ignored, and nextKey stays unchanged.
                if (result == null || result.items == null) {
                    return;
                }
                if (getActivity() != null && !getActivity().isFinishing()) {
                    // runOnUiThread runs the block on the main thread, immediately if already
                    // there, so views are only touched from that thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingContainer.setVisibility(View.GONE);
                            loadingImage.clearAnimation();
                            firstLoad = false;
                            // An empty cursor marks the first page, which builds the adapter; any
                            // other cursor appends to it.
                            if (cursor.equals("")) {
                                showResults(result.items);
                            } else {
                                appendResults(result);
                            }
                            // Stored after the page is applied, so the next pull-up asks for the
                            // page after this one.
                            nextKey = result.cursor;
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingContainer.setVisibility(View.GONE);
                        loadingImage.clearAnimation();
                        // Only a failed first page swaps in the empty view; a failed later page
                        // leaves the shown results in place.
                        if (cursor.equals("")) {
                            listView.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        firstLoad = false;
                    }
                });
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NewsSearchActivity) {
            searchHandler = ((NewsSearchActivity) context).mSearchHandler;
        }
        // Sends what 3 to the host handler. This needs the host to be a NewsSearchActivity, since
        // searchHandler is null otherwise and the call throws.
        searchHandler.sendEmptyMessage(3);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_result, container, false);
        listView = (PullUpLoadListView) view.findViewById(R.id.news_search_result_list);
        emptyView = (RelativeLayout) view.findViewById(R.id.result_list_empty_view);
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        loadingContainer = (LinearLayout) view.findViewById(R.id.search_result_loading_container);
        loadingImage = (ImageView) view.findViewById(R.id.loading);
        // Without a search item nothing is requested, and the list stays visible but empty.
        if (searchItem != null) {
            loadResults(searchItem.key, "");
        }

        openTime = System.currentTimeMillis();

        return view;
    }

    private void showResults(List<NewsViewItem> results) {
        if (results == null) {
            return;
        }
        // An empty first page shows the empty view and attaches no adapter, pull-up listener or
        // click listener.
        if (results.size() == 0) {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            resultList.addAll(results);
            adapter = new SearchResultAdapter(getContext(), resultList);
            listView.setAdapter(adapter);
            listView.setPullUpLoadListener(loadMoreListener);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions are used directly as resultList indexes; a position equal to
                    // resultList.size() has no result behind it and is ignored.
                    if (position == resultList.size()) {
                        return;
                    }
                    SoftUseUploadController.reportCount(33202, false);
                    Bundle bundle = new Bundle();
                    bundle.putString("title", resultList.get(position).content.title);
                    bundle.putBoolean("fixed_title", true);
                    bundle.putBoolean("show_more", true);
                    bundle.putString("url", resultList.get(position).content.linkUrl);
                    bundle.putString("share_url", resultList.get(position).content.linkUrl);
                    bundle.putString("share_title", resultList.get(position).content.title);
                    bundle.putString("share_descriptor", resultList.get(position).content.summary);
                    bundle.putBoolean("KEY_SHOW_TITLE", true);
                    bundle.putInt("KEY_STATUSBAR_COLOR", R.color.white);
                    bundle.putBoolean("KEY_STATUSBAR_USE_DARK_MODE", true);
                    bundle.putInt("KEY_TOPBAR_COLOR", R.color.white);
                    bundle.putInt("KEY_SHOW_MORE_RESOURCE", R.drawable.news_web_dot);
                    bundle.putInt("KEY_BACK_RESOURCE", R.drawable.news_web_back);
                    bundle.putInt("KEY_TOPBAR_TITLE_COLOR", R.color.black);
                    NewsLauncher.launch(getActivity(), bundle);
                }
            });
        }
    }

    private PullUpLoadListView.OnLoadMoreListener loadMoreListener = new PullUpLoadListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // Posting with zero delay runs the request later on the handler's thread, after this
            // callback returns; nextKey is read when it runs.
            searchHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadResults(searchItem.key, nextKey);
                }
            }, 0);
        }
    };

    private void appendResults(NewsListInfo result) {
        // An empty page tells the list there is nothing more to load. A non-empty page is counted
        // under id 33214, appended, and turns loading back on.
        if (result == null || result.items.size() == 0) {  // has no more items
            listView.setNoMore(true);
        } else {
            SoftUseUploadController.reportCount(33214, false);
            FileLog.logInfo("SEARCH_UPDATE", "_EMID_BelnoNor_News_Search_Result_Pull_Upload_Times");
            resultList.addAll(result.items);
            adapter.notifyDataSetChanged();
            listView.setNoMore(false);
        }
    }

    @Override
    public void onDetach() {
        Long curTime = System.currentTimeMillis();
        // The elapsed milliseconds are logged and reported under 33213; for example, opened at
        // 1000 and detached at 4500 gives 3500.
        FileLog.logInfo(logTag, "readTime : " + Long.toString(curTime - openTime));
        // 查看新闻搜索结果阅读时长
        SoftUseUploadController.reportStringParams(33213, false,
                new String[]{Long.toString(curTime - openTime)});
        super.onDetach();
        try {
            // Clears the Fragment's private mChildFragmentManager by reflection, failing detach
            // with a RuntimeException if that cannot be done.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }
}
