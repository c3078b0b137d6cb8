/*
 * Turns the display items from a RecommendDataAccessor into RecyclerView cards on behalf of
 * RecommendListAdapter. It builds a fixed list of AdapterDelegate handlers and wires each
 * handler's clicks to the RecommendActions listener. Handlers are then picked by view type when
 * holders are created and by isForViewType when holders are bound. Item count, view type and span
 * size are read straight from the data source on each call, and binding also sets a card
 * background from the item's cornerType. Clicks that change the list go back through the adapter
 * so it can remove rows and notify RecyclerView.
 */
package recommend.ui2;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.belnonor.apps.obterel.v2.recommend.data.item.card.RecommendTopicItem;
import com.tencent.wscl.wslib.platform.FileLog;
import com.tencent.wscl.wslib.platform.StringUtil;

import java.util.ArrayList;
import java.util.List;

import executor.BackgroundExecutor;
import app.obterel.adapter.AdapterDelegate;
import app.obterel.adapter.AppIconsAdapter;
import app.obterel.adapter.EndAdapter;
import app.obterel.adapter.GameCardEndAdapter;
import app.obterel.adapter.GoldTitleAdapter;
import app.obterel.adapter.GridRecommendAdapter;
import app.obterel.adapter.LineRecommendAdapter;
import app.obterel.adapter.MiddleTextAdapter;
import app.obterel.adapter.MoreButtonAdapter;
import app.obterel.adapter.SoftCategoryAdapter;
import app.obterel.adapter.SoftRecommendGoldAdapter;
import app.obterel.adapter.SoftRecommendTitleAdapter;
import app.obterel.adapter.TitleAdapter;
import app.obterel.home.RecommendPresenter;
import app.obterel.item.GoldAppItem;
import app.obterel.item.ListItem;
import app.report2.SoftUseUploadController;
import obterel.recommend.RecommendDataAccessor;

/**
 * 管理多种卡片的显示和逻辑
 *
 */
public class RecommendCardManager {

    /**
     * Searched in insertion order: createViewHolder takes the first handler whose view type
     * matches, while bindViewHolder lets every handler that claims the holder bind it.
     */
    private List<AdapterDelegate> cardHandlers;
    /**
     * Fallback for createViewHolder when no handler matches the requested view type; it is set to
     * the end-card handler.
     */
    private AdapterDelegate defaultHandler;

    private Activity activity;

    private RecommendDataAccessor dataSource;

    private RecommendListAdapter adapter;

    /**
     * May be null; every click forwarder checks it before use.
     */
    private RecommendPresenter.RecommendActions listener;

    public RecommendCardManager(RecommendDataAccessor dataSource, Activity activity, RecommendListAdapter adapter, RecommendPresenter.RecommendActions listener) {
        this.dataSource = dataSource;
        this.activity = activity;
        this.adapter = adapter;
        this.listener = listener;

        // Runs last because every handler is built from the activity assigned above.
        initHandlers();
    }

    /**
     * 初始化各种卡片的handler
     */
    private void initHandlers() {

        cardHandlers = new ArrayList<>();

        // gold soft 标题
        GoldTitleAdapter goldTitleAdapter = new GoldTitleAdapter(
                activity.getLayoutInflater(), activity, 12);
        // The more click only opens the center; unlike the recover actions, it does not check
        // whether the data is ready.
        goldTitleAdapter.setListener(new MoreClickListener() {
            @Override
            public void onMoreClick() {
                if (listener != null) {
                    listener.onOpenCenter();
                }
            }
        });


        // 编辑推荐卡片: 标题
        SoftRecommendTitleAdapter titleAdapter = new SoftRecommendTitleAdapter(
                activity.getLayoutInflater(), activity, 1);
        // isBack true goes straight to onBackupClick. Otherwise the id 5000005 leads to
        // onRecoverClick, which only happens once the data source reports the recommendation
        // ready. Any other id, including null through nullToEmpty, is looked up with findTopic,
        // counted and passed on.
        titleAdapter.setListener(new TopicClickListener() {
            @Override
            public void onTopicClick(String topicId, boolean isBack) {
                if (listener != null) {
                    if (!isBack) {
                        // 如果点击的恢复推荐
                        if (StringUtil.nullToEmpty(topicId).equals("5000005")) {
                            if (dataSource.isRecommendReady()) {
                                listener.onRecoverClick();
                            }
                        } else {
                            RecommendTopicItem item = dataSource.findTopic(topicId);
                            SoftUseUploadController.reportCount(34534, false);
                            listener.onTopicClick(item);
                        }

                    } else {
                        listener.onBackupClick();
                    }
                }
            }
        });

        // 恢复推荐数据
        TitleAdapter recoverTitleAdapter = new TitleAdapter(
                activity.getLayoutInflater(), activity, 9);
        // Only a refresh with isAll true does anything, and then only once the recommendation is
        // ready.
        recoverTitleAdapter.setListener(new RefreshListener() {
            @Override
            public void onRefresh(boolean isAll) {
                if (isAll) {
                    if (listener != null && dataSource.isRecommendReady()) {
                        listener.onRecoverClick();
                    }
                }
            }
        });

        // 单软件竖排展示
        LineRecommendAdapter lineRecommendAdapter = new LineRecommendAdapter(
                activity.getLayoutInflater(), activity, 3);
        // A tap opens details and a long press starts a download, the same mapping the grid
        // handler uses below.
        lineRecommendAdapter.setListener(new SoftItemListener() {
            @Override
            public void onSoftClick(SoftItem clickItem) {
                if (listener != null) {
                    listener.onItemDetail(clickItem);
                }
            }

            @Override
            public void onSoftLongClick(SoftItem item) {
                if (listener != null) {
                    listener.onItemDownload(item);
                }
            }
        });


        // gold 软件top
        SoftRecommendGoldAdapter goldSoftAdapter = new SoftRecommendGoldAdapter(
                activity.getLayoutInflater(), activity, 13);
        // Group events act on the whole GoldAppItem (install or finish), while item events act on
        // one SoftItem (details or download).
        goldSoftAdapter.setListener(new CardEventListener() {
            @Override
            public void onGroupClick(GoldAppItem group) {
                if (listener != null) {
                    listener.onGameInstall(group);
                }
            }

            @Override
            public void onItemClick(SoftItem clickItem) {
                if (listener != null) {
                    listener.onItemDetail(clickItem);
                }
            }

            @Override
            public void onInstallClick(SoftItem item) {
                if (listener != null) {
                    listener.onItemDownload(item);
                }
            }

            @Override
            public void onFinishClick(GoldAppItem group) {
                // 玩成礼包领币
                if (listener != null) {
                    listener.onGameFinished(group);
                }
            }
        });


        // 下载推荐背份按钮
        MoreButtonAdapter moreButtonAdapter = new MoreButtonAdapter(
                activity.getLayoutInflater(), activity, 4);
        moreButtonAdapter.setListener(new HeaderListener() {
            @Override
            public void onHeaderClick(String headerId) {
                // The header id is ignored. The download block is removed and the list notified on
                // the calling thread, and only the batch download moves to BackgroundExecutor; a
                // null or empty block starts nothing.
                final List<SoftItem> tempList = adapter.removeAndRefresh();
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (tempList != null && tempList.size() != 0) {
                            if (listener != null) {
                                listener.onBatchDownload(tempList, false);
                            }
                        }
                    }
                });
            }

            @Override
            public void onLoadMore() {
                // The backup items are read at click time and that list is used by the background
                // task; unlike the header click there is no empty check, and the batch is flagged
                // true.
                final List<SoftItem> loadMoreSoftItems = adapter.getBackupItems();
                BackgroundExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onBatchDownload(loadMoreSoftItems, true);
                        }
                    }
                });
            }
        });

        // 单软件横排展示
        GridRecommendAdapter gridRecommendAdapter = new GridRecommendAdapter(
                activity.getLayoutInflater(), activity,  2);
        gridRecommendAdapter.setListener(new SoftItemListener() {
            @Override
            public void onSoftClick(SoftItem clickItem) {
                if (listener != null) {
                    listener.onItemDetail(clickItem);
                }
            }

            @Override
            public void onSoftLongClick(SoftItem item) {
                if (listener != null) {
                    listener.onItemDownload(item);
                }
            }
        });

        // group 尾部
        GameCardEndAdapter gameCardEndAdapter = new GameCardEndAdapter(
                activity.getLayoutInflater(), activity, 6);

        // 推荐卡片 尾部
        EndAdapter endAdapter = new EndAdapter(
                activity.getLayoutInflater(), activity, 8);


        AppIconsAdapter appIconsAdapter = new AppIconsAdapter(
                activity.getLayoutInflater(), activity, 10);
        // Same guard as the recover title: it only acts when a listener exists and the
        // recommendation is ready.
        appIconsAdapter.setListener(new FooterClickListener() {
            @Override
            public void onFooterClick() {
                if (listener != null && dataSource.isRecommendReady()) {
                    listener.onRecoverClick();
                }
            }
        });

        // Gets no listener here, like the two end handlers and the category handler.
        MiddleTextAdapter middleTextAdapter = new MiddleTextAdapter(
                activity.getLayoutInflater(), activity, 11);

        // 软件 分类
        SoftCategoryAdapter softCategoryAdapter = new SoftCategoryAdapter(
                activity.getLayoutInflater(), activity, 15);


        cardHandlers.add(titleAdapter);
        cardHandlers.add(lineRecommendAdapter);
        cardHandlers.add(moreButtonAdapter);
        cardHandlers.add(gridRecommendAdapter);
        cardHandlers.add(gameCardEndAdapter);
        cardHandlers.add(endAdapter);
        cardHandlers.add(recoverTitleAdapter);
        cardHandlers.add(appIconsAdapter);
        cardHandlers.add(middleTextAdapter);
        cardHandlers.add(goldTitleAdapter);
        cardHandlers.add(goldSoftAdapter);
        cardHandlers.add(softCategoryAdapter);

        defaultHandler = endAdapter;

    }

    /**
     * For example, a view type that no handler returns falls back to defaultHandler, so an unknown
     * layoutType still gets an end-card holder rather than null.
     */
    public  RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, int viewType){
        for (AdapterDelegate handler : cardHandlers) {

            if (handler.getViewType() == viewType) {
                return handler.createViewHolder(viewGroup);
            }
        }
        return defaultHandler.createViewHolder(viewGroup);

    }

    /**
     * isPartial is true when RecyclerView passed payloads, which lets handlers update only part of
     * a card. The loop does not stop at the first match, so each handler that claims the holder
     * binds it, and the background is applied after each bind. Any exception is logged under
     * RecommendAdapter and swallowed, so a failed bind never reaches RecyclerView.
     */
    public void bindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isPartial) {

        try {

            for (AdapterDelegate handler : cardHandlers) {
                if (handler.isForViewType(holder)) {
                    FileLog.logInfoByObject(this, "onBindViewHolder  : " + position);

                    // 防止出现过期数据
                    if (getItem(position) == null || dataSource == null) {
                        // A null item leaves the holder's previous content and background in
                        // place.
                        continue;
                    }

                    handler.bindViewHolder(getItem(position), holder, isPartial);

                    applyCardBackground(holder, position);
                }
            }
        } catch (Exception e) {
            Log.e("RecommendAdapter", "onBindViewHolder: " + e.getMessage());
        }

    }

    /**
     * 跟据card 的不同类型添加对应的背景
     */
    private void applyCardBackground(RecyclerView.ViewHolder holder, int position) {

        // A missing item leaves the background unchanged. cornerType values 1 to 8 each map to one
        // drawable; any other value keeps whatever background the recycled view already had.
        if (getItem(position) == null) {
            return;
        }

        // 根据item 所属类设置背景
        switch (getItem(position).cornerType) {

            // 左侧背景
            case 1:
                holder.itemView.setBackgroundResource(R.drawable.card_left);
                break;

            // 中间背景
            case 2:
                holder.itemView.setBackgroundResource(R.drawable.card_middle);
                break;

            case 3:
                holder.itemView.setBackgroundResource(R.drawable.card_right);
                break;

            case 7:
                holder.itemView.setBackgroundResource(R.drawable.card_whole);
                break;

            case 4:
                holder.itemView.setBackgroundResource(R.drawable.card_head);
                break;

            case 8:
                holder.itemView.setBackgroundResource(R.drawable.card_buttom_whole);
                break;

            case 6:
                holder.itemView.setBackgroundResource(R.drawable.card_line_middle);
                break;

            case 5:
                holder.itemView.setBackgroundResource(R.drawable.card_line_button);
                break;

            default:
                break;
        }
    }

    /**
     * A null display list counts as zero items; the list is read from the data source on every
     * call and not held here.
     */
    public int getItemCount() {
        return dataSource.getDisplayItems() == null ? 0 : dataSource.getDisplayItems().size();
    }

    /**
     * Bounds handling is left to the data source; bindViewHolder and applyCardBackground both
     * treat a null result as nothing to bind.
     */
    public ListItem getItem(int position) {
        return dataSource.getItem(position);
    }

    /**
     * Falls back to 8 when the list is null, the position is past its end or the item is null, so
     * RecyclerView always gets a type; for example, position 5 in a 5-item list returns 8.
     */
    public int getItemViewType(int position) {

        if (dataSource.getDisplayItems() != null && position < dataSource.getDisplayItems().size()
                && dataSource.getDisplayItems().get(position) != null) {
            return dataSource.getDisplayItems().get(position).layoutType;
        }

        return 8;

    }

    /**
     * 从bean里面获取GridLayoutmanager所用到的spancount.
     */
    public int getSpanSize(int position) {
        // Used by the adapter's GridLayoutManager span lookup, with the same fallback conditions
        // as getItemViewType and 12 as the default.
        if (dataSource.getDisplayItems() != null && position < dataSource.getDisplayItems().size()
                && dataSource.getDisplayItems().get(position) != null) {
            return dataSource.getDisplayItems().get(position).spanSize;
        }
        return 12;
    }

    // begin list click callback
    /**
     * 监听所有卡片上的点击
     */
    public interface CardEventListener {
        /**
         * Implemented in initHandlers for the gold software card, where each event is forwarded to
         * RecommendActions.
         */
        void onItemClick(SoftItem clickItem);

        void onGroupClick(GoldAppItem group);

        void onInstallClick(SoftItem item);

        void onFinishClick(GoldAppItem group);
    }

    /**
     * 尾部刷新事件
     */
    public interface FooterClickListener {
        /**
         * Implemented for the app-icons footer as a recover action that waits for the data to be
         * ready.
         */
        void onFooterClick();
    }

    /**
     * 头部刷新事件
     */
    public interface HeaderListener {

        /**
         * Both events are implemented for the more-button card: onLoadMore downloads the backup
         * items and onHeaderClick downloads the removed download block.
         */
        void onLoadMore();

        void onHeaderClick(String headerId);
    }


    public interface MoreClickListener {
        /**
         * Only the gold title handler uses this, to open the center.
         */
        void onMoreClick();
    }

    /**
     * 软件单击和长击事件
     */
    public interface SoftItemListener {
        /**
         * Shared by the line and grid handlers.
         */
        void onSoftClick(SoftItem item);

        void onSoftLongClick(SoftItem item);
    }

    public interface TopicClickListener {
        /**
         * isBack chooses the backup action over the topic lookup.
         */
        void onTopicClick(String topicTyp, boolean isBack);
    }

    /**
     * 监听单独的点击事件
     */
    public interface RefreshListener {
        /**
         * In initHandlers only a true argument triggers recovery.
         */
        void onRefresh(boolean atLast);
    }
}
