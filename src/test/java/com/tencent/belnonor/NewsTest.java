package com.tencent.belnonor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.apps.news.object.NewsCardType;
import com.tencent.belnonor.apps.news.object.NewsTagCategory;
import com.tencent.belnonor.apps.news.object.NewsTagEntry;
import com.tencent.belnonor.apps.news.object.NewsTagGroup;
import com.tencent.belnonor.apps.news.object.NewsViewDataItem;
import com.tencent.belnonor.apps.news.ui.NewsListAdapter;
import com.tencent.belnonor.apps.news.ui.SearchHintFragment;
import com.tencent.belnonor.apps.newsv2.NewsBroadcastSender;
import com.tencent.belnonor.apps.newsv2.ui.MobileNewActivity;
import com.tencent.belnonor.apps.newsv2.ui.components.HeaderFooterAdapter;
import com.tencent.belnonor.apps.newsv2.vote.VoteBlock;
import com.tencent.belnonor.common.webview.PrivacyDialogActivity;
import com.tencent.belnonor.common.webview.VoteItem;
import com.tencent.belnonor.common.webview.VoteOption;
import com.tencent.belnonor.flutter.service.news.LockHelper;

import app.ui.util.MiuiJumpUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The news entry of the home screen opens the news page, which hosts the news Flutter page and
 * tells the waiting news service that the page is loaded; its back button returns home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = BelnoNorApplication.class)
public class NewsTest {

    @Test
    public void newsEntryOpensTheNewsPage() throws Exception {
        AppHost host = new AppHost();
        try {
            Activity home = openHome(host);
            clickText(home, "数据管理");
            host.run(1000);
            clickText(home, "资讯");
            host.run(2000);
            Activity news = host.top();
            assertEquals(MobileNewActivity.class, news.getClass());
            Fragment page = ((FragmentActivity) news).getSupportFragmentManager().findFragmentByTag("MobileNewFragment");
            assertNotNull(page);
            assertEquals(1, page.getChildFragmentManager().getFragments().size());
            // The page marks itself loaded on a background thread.
            for (int i = 0; i < 100 && !LockHelper.isLoaded; i++) {
                Thread.sleep(100);
                host.run(250);
            }
            assertTrue(LockHelper.isLoaded);
            host.click(R.id.back_container, 1000);
            assertEquals(home, host.top());
        } finally {
            host.close();
        }
    }

    @Test
    public void voteSentAgainAfterAFailureCountsOnce() throws Exception {
        AppHost host = new AppHost();
        try {
            // A news page's vote block, as the news page builds it: 1 and 3 votes so far.
            Activity page = openHome(host);
            VoteItem vote = new VoteItem();
            vote.title = "周末去哪儿";
            vote.subtitle = "https://news.example/vote/1";
            vote.options = new ArrayList<>();
            for (int votes : new int[]{1, 3}) {
                VoteOption option = new VoteOption();
                option.description = "选项" + votes;
                option.votes = votes;
                vote.options.add(option);
            }
            VoteBlock block = new VoteBlock(page);
            block.setVotePrams(vote);
            // The user picks the first option and votes; the first try fails, the second succeeds.
            ListView options = block.findViewById(R.id.vote_option_layout);
            options.getAdapter().getView(0, null, options).performClick();
            block.findViewById(R.id.vote_button).performClick();
            NewsBroadcastSender.sendVoteResp(vote.subtitle, 1);
            host.run(500);
            block.findViewById(R.id.vote_button).performClick();
            // Another item's reply does not count here.
            NewsBroadcastSender.sendVoteResp("https://news.example/vote/2", 0);
            NewsBroadcastSender.sendVoteResp(vote.subtitle, 0);
            host.run(500);
            // One vote more for the first option: 2 of 5, shown as 40.
            assertEquals(2, vote.options.get(0).votes);
            View row = options.getAdapter().getView(0, null, options);
            assertEquals("40", String.valueOf(((TextView) row.findViewById(R.id.vote_result_percentage)).getText()));
            block.unregisterVoteReceiver();
        } finally {
            host.close();
        }
    }

    @Test
    public void searchHintsOpenWhenTheFirstCategoryHasNoName() throws Exception {
        // The hint page lists only named categories; an unnamed one before them must not crash it.
        AppHost host = new AppHost();
        try {
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            NewsTagGroup config = new NewsTagGroup();
            config.categories = Arrays.asList(new NewsTagCategory(null, new ArrayList<NewsTagEntry>()),
                    new NewsTagCategory("热门", Arrays.asList(new NewsTagEntry("天气", ""))));
            activity.getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, SearchHintFragment.newInstance(config)).commitNow();
            ListView list = activity.findViewById(R.id.search_hint_list);
            assertEquals(View.VISIBLE, list.getVisibility());
            assertTrue(list.getAdapter().getCount() > 0);
        } finally {
            host.close();
        }
    }

    @Test
    public void recycledNewsRowShowsNoOldTitle() throws Exception {
        // A row reused for an item without a title must not keep the previous item's title.
        AppHost host = new AppHost();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            ArrayList<NewsViewDataItem> items = new ArrayList<>();
            for (String title : new String[]{"旧标题", ""}) {
                NewsViewDataItem item = new NewsViewDataItem();
                item.cardType = NewsCardType.NORMAL;
                item.baseInfo.displayStyle = 0;
                item.baseInfo.title = title;
                items.add(item);
            }
            NewsListAdapter adapter = new NewsListAdapter(activity, items, 0, null);
            ListView parent = new ListView(activity);
            View row = adapter.getView(0, null, parent);
            assertNotNull(findText(row, "旧标题"));
            row = adapter.getView(1, row, parent);
            assertEquals(null, findText(row, "旧标题"));
        } finally {
            host.close();
        }
    }

    @Test
    public void rowMovedInTheListMovesBelowTheHeader() throws Exception {
        // A news row moved from the first place to the third, under the list's one header row.
        AppHost host = new AppHost();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            RecyclerView.Adapter<RecyclerView.ViewHolder> news = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                @Override
                public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                    return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { };
                }

                @Override
                public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return 3;
                }
            };
            HeaderFooterAdapter list = new HeaderFooterAdapter(news);
            list.addHeaderView(new TextView(activity));
            ArrayList<String> seen = new ArrayList<>();
            list.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    seen.add("changed " + positionStart + " " + itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    seen.add("moved " + fromPosition + " " + toPosition + " " + itemCount);
                }
            });
            news.notifyItemMoved(0, 2);
            assertEquals(List.of("moved 1 3 1"), seen);
        } finally {
            host.close();
        }
    }

    private static Activity openHome(AppHost host) {
        host.start(5000);
        if (host.top() instanceof PrivacyDialogActivity) {
            host.click(R.id.privacy_confirm, 3000);
        }
        if (host.top().getClass() != MiuiJumpUtil.getHomeActivityClass()) {
            host.back(1000);
        }
        assertEquals(MiuiJumpUtil.getHomeActivityClass(), host.top().getClass());
        return host.top();
    }

    private static void clickText(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        assertNotNull("no entry " + text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        AppHost.tap(view);
    }

    private static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
