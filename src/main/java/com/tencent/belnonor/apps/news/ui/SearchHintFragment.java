/*
 * Shows the search hint page: tabs built from the configured tag categories, the chosen tab's
 * suggested entries, and search history restored from preferences. Tapping an entry either sends
 * it to the hosting activity's handler as a query or opens its URL in a web page. History lives in
 * two lists: historyItems is what the adapter shows, while historyCopy also collects new queries
 * from addHistory. onHiddenChanged copies those new queries into the shown list. historyCopy is
 * written back to preferences when the fragment detaches.
 */
package com.tencent.belnonor.apps.news.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.news.object.NewsTagCategory;
import com.tencent.belnonor.apps.news.object.NewsTagEntry;
import com.tencent.belnonor.apps.news.object.NewsTagGroup;
import com.tencent.belnonor.apps.news.ui.components.SearchHintTitleBlock;
import com.tencent.qqpim.apps.news.ui.SearchHintAdapter;
import com.tencent.belnonor.common.webview.NewsLauncher;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import app.report2.SoftUseUploadController;
import prefs.SharedPrefsSettings;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SearchHintFragment extends Fragment {
    private static final String logTag = SearchHintFragment.class.getSimpleName();
    private SearchHintTitleBlock titleBlock;
    private ListView listView;
    private SearchHintAdapter adapter;
    private NewsTagGroup config;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled in place
     * rather than replaced.
     */
    private List<NewsTagEntry> suggestItems = new ArrayList<>();
    private List<NewsTagEntry> historyItems = new ArrayList<>();

    /**
     * Holds every history entry, including queries added since the view was built, and is the list
     * that gets saved.
     */
    private List<NewsTagEntry> historyCopy = new ArrayList<>();
    private List<String> tabNames = new ArrayList<>();
    private String currentTab = "";
    private View emptyView;

    /**
     * Stays null unless the fragment is attached to a NewsSearchActivity.
     */
    private NewsSearchActivity.SearchHandler searchHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NewsSearchActivity) {
            searchHandler = ((NewsSearchActivity) context).mSearchHandler;
        }

    }

    /**
     * A null config leaves the fragment without arguments, so config stays null and no tabs are
     * built.
     */
    public static SearchHintFragment newInstance(NewsTagGroup config) {
        SearchHintFragment fragment = new SearchHintFragment();
        if (config != null) {
            Bundle args = new Bundle();
            args.putSerializable("search_item_config", config);
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            config = (NewsTagGroup) getArguments().getSerializable("search_item_config");
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_hint, container, false);

        // find view
        titleBlock = (SearchHintTitleBlock) view.findViewById(R.id.search_hint_title_block);
        listView = (ListView) view.findViewById(R.id.search_hint_list);
        listView.setDivider(null);
        emptyView = view.findViewById(R.id.hint_list_empty_view);

        // Starts with the list and title shown; the checks below switch to the empty view when
        // there is nothing to show.
        updateVisibility(false, false);

        // History must be loaded before the adapter is built so the first layout includes it.
        loadHistory();

        // listview
        adapter = new SearchHintAdapter(suggestItems, historyItems, getContext());
        adapter.setOnDeleteClickListener(historyDeleteListener);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);

        // titleBlock

        loadTabNames();

        // With no named categories, the title and list are hidden and only the empty view remains.
        if (tabNames == null || tabNames.size() == 0) {
            updateVisibility(true, true);
        } else {
            titleBlock
                    .setHints(tabNames)
                    .setListener(titleBlockListener)
                    .buildLayout();
            // An empty tab name selects the first named category in the config.
            loadItemsForTab("");
            if ((suggestItems == null || suggestItems.size() == 0)
                    && (historyItems == null || historyItems.size() == 0)) {
                updateVisibility(false, true);
            }
        }

        return view;
    }

    /**
     * Covers three states. toEmpty hides the title and list. keepTitle keeps the tabs but swaps
     * the list for the empty view. Otherwise the list and title show and the empty view hides.
     */
    private void updateVisibility(boolean toEmpty, boolean keepTitle) {
        if (toEmpty) {
            listView.setVisibility(View.GONE);
            titleBlock.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        if (keepTitle) {
            titleBlock.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            titleBlock.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    private void loadTabNames() {
        if (config == null || config.categories == null || config.categories.size() == 0) {
            return;
        }
        for (NewsTagCategory category : config.categories) {
            // Categories with blank names get no tab, so a tab's index can differ from its
            // category's index.
            if (StringUtil.isBlank(category.name)) {
                continue;
            }
            tabNames.add(category.name);
        }
    }

    /**
     * Needs a non-null config and at least one tab name; onCreateView calls it only after tabNames
     * proved non-empty.
     */
    private void loadItemsForTab(String tab) {
        suggestItems.clear();
        if (tab.equals("")) {
            tab = tabNames.get(0);
        }
        currentTab = tab;
        // Only the first category whose name equals the tab is used. Its entries are appended, and
        // each one is reported as exposed under id 33240 with the tab name and key.
        for (NewsTagCategory category : config.categories) {
            if (!tab.equals(category.name)) {
                continue;
            }
            suggestItems.addAll(category.entries);
            for (NewsTagEntry item : suggestItems) {
                FileLog.logInfo(logTag, "_EMID_BelnoNor_News_Search_Page_Config_Item_Expose  :  " + tab + "  " + item.key);
                SoftUseUploadController.reportStringParams(33240, false, currentTab, item.key);
            }
            break;
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // addHistory inserts at index 0 of historyCopy. When the lists differ in size on
            // showing, those newest entries are also shown at the top, in the same order.
            if (historyCopy.size() != historyItems.size() && historyCopy.size() > 0) {
                // Example: historyCopy has 5 entries and historyItems has 3, so i runs 1 then 0.
                // That puts copy[1] and then copy[0] at the front, giving copy[0], copy[1], then
                // the old three. When historyCopy is shorter, the loop does not run but the
                // adapter is still refreshed.
                for (int i = historyCopy.size() - historyItems.size() - 1; i >= 0; i--) {
                    historyItems.add(0, historyCopy.get(i));
                }
                adapter.notifyDataSetChanged();
            }
            // Tells the host's handler, with what 4, that the hint page is visible again.
            searchHandler.sendEmptyMessage(4);
        }

    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions with no item behind them are ignored before the cast below.
            if (adapter.getItem(position) == null) {
                return;
            }
            NewsTagEntry entry = (NewsTagEntry) adapter.getItem(position);
            // Type 0 rows report click ids 33197 and 33239 with the current tab and key. Type 1
            // rows report 33199. Other types report nothing.
            if (adapter.getItemViewType(position) == 0) {

                FileLog.logInfo(logTag, "featureID : _EMID_BelnoNor_News_Search_Recomend_Item_Click");
                SoftUseUploadController.reportCount(33197, false);
                FileLog.logInfo(logTag, "_EMID_BelnoNor_News_Search_Page_Config_Item_Click  :  " + currentTab + "  " + entry.key);
                SoftUseUploadController.reportStringParams(33239, false, currentTab, entry.key);
            } else if (adapter.getItemViewType(position) == 1) {
                FileLog.logInfo(logTag, "featureID : _EMID_BelnoNor_News_Search_History_Search_Click");
                SoftUseUploadController.reportCount(33199, false);
            }

            // A blank value means the key itself is searched, with message what 1 carrying the
            // entry to the host handler. Otherwise the value becomes the URL of a web page titled
            // with the key.
            if (StringUtil.isBlank(entry.value)) { // simple query
                Message msg = Message.obtain();
                msg.what = 1;
                msg.obj = entry;
                searchHandler.sendMessage(msg);
            } else { // jump to webview
                Bundle bundle = new Bundle();
                bundle.putString("title", entry.key);
                bundle.putBoolean("fixed_title", true);
                bundle.putBoolean("show_more", true);
                bundle.putString("url", entry.value);
                bundle.putInt("KEY_TOPBAR_COLOR", R.color.background_new_standard);
                bundle.putInt("KEY_STATUSBAR_COLOR", R.color.transparent);
                bundle.putBoolean("KEY_STATUSBAR_USE_DARK_MODE", true);
                bundle.putInt("KEY_TOPBAR_TITLE_COLOR", R.color.black);
                bundle.putInt("KEY_BACK_RESOURCE", R.drawable.news_web_back);
                bundle.putInt("KEY_SHOW_MORE_RESOURCE", R.drawable.news_web_dot);
                NewsLauncher.launch(getActivity(), bundle);
            }
        }
    };

    // titleBlock 监听
    private SearchHintTitleBlock.OnHintSelectedListener titleBlockListener = new SearchHintTitleBlock.OnHintSelectedListener() {
        @Override
        public void onHintSelected(String hint) {
            // Blank hints, and selections made before onCreateView built the adapter, are ignored
            // because the reload and refresh below need them.
            if (StringUtil.isBlank(hint)) {
                return;
            }
            if (adapter == null) {
                return;
            }
            loadItemsForTab(hint);
            FileLog.logInfo(logTag, "featureID : _EMID_BelnoNor_News_Search_Tab_Exposed");
            SoftUseUploadController.reportCount(33196, false);
            // History shares the list, so a tab with no entries still shows the list while any
            // history exists.
            if ((suggestItems == null || suggestItems.size() == 0)
                    && (historyItems == null || historyItems.size() == 0)) {
                updateVisibility(false, true);
            } else {
                updateVisibility(false, false);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private void loadHistory() {
        // restore news search history from local preferences
        String his = SharedPrefsSettings.getInstance().getString("N_S_L_H", "");
        if (StringUtil.isBlank(his)) {
            return;
        }
        // saveHistory joins entries with "&&". Blank pieces from doubled or trailing separators
        // are skipped. Both lists start with the same keys in the same order, which the
        // index-based delete relies on.
        String[] historys = his.split("&&");
        for (String item : historys) {
            if (StringUtil.isBlank(item)) {
                continue;
            }
            historyItems.add(new NewsTagEntry(item, ""));
            historyCopy.add(new NewsTagEntry(item, ""));
        }
    }

    /**
     * Queries already in either list are skipped. New ones go only into historyCopy, at the front,
     * so they are saved but not shown until onHiddenChanged merges them.
     */
    public void addHistory(String query) {
        for (NewsTagEntry entry : historyItems) {
            if (entry.key.equals(query)) {
                return;   // ignore same history item
            }
        }
        for (NewsTagEntry entry : historyCopy) {
            if (entry.key.equals(query)) {
                return;   // ignore same history item
            }
        }
        // insert history now
        historyCopy.add(0, new NewsTagEntry(query, ""));
    }

    /**
     * Writes historyCopy's keys in order, joined by "&&"; for example, keys a and b become a&&b.
     * With no entries, the stored value is empty and loadHistory restores nothing.
     */
    public void saveHistory() {
        if (historyCopy == null) {
            return;
        }
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < historyCopy.size(); i++) {
            str.append(historyCopy.get(i).key);
            if (i != historyCopy.size() - 1) {
                str.append("&&");
            }
        }
        SharedPrefsSettings.getInstance().putString("N_S_L_H", str.toString());
    }

    private SearchHintAdapter.OnDeleteClickListener historyDeleteListener = new SearchHintAdapter.OnDeleteClickListener() {
        @Override
        public void onDeleteClick(int position) {
            FileLog.logInfo(logTag, Integer.toString(position));
            // The position is used as an index into both history lists; positions at or past
            // historyItems' size are ignored.
            if (position < historyItems.size()) {
                historyItems.remove(position);
                historyCopy.remove(position);
                adapter.notifyDataSetChanged();
            }
        }
    };

    @Override
    public void onDestroy() {
        FileLog.logInfo(logTag, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        FileLog.logInfo(logTag, "onDetach()");
        // History is saved here, before the parent detach, so queries added during the session
        // reach preferences.
        saveHistory();
        super.onDetach();
        try {
            // Sets the Fragment's private mChildFragmentManager field to null through reflection.
            // If the field is missing or cannot be written, detach fails with a RuntimeException.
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
