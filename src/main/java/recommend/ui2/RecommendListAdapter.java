/*
 * Feeds the recommend cards to a RecyclerView by passing creation, binding, counting, view types
 * and span sizes to a RecommendCardManager built in the constructor. Its other methods change the
 * shared RecommendDataAccessor, for example by removing the download block or the bottom block,
 * and then send the matching RecyclerView notifications.
 */
package recommend.ui2;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.FileLog;

import java.util.ArrayList;
import java.util.List;

import app.obterel.home.RecommendPresenter;
import obterel.recommend.RecommendDataAccessor;

/**
 * 给RecyclerView提供卡片和item的逻辑
 *
 */

public class RecommendListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String logTag = "b";

    private Activity activity;

    private RecommendDataAccessor dataSource;

    private RecommendCardManager cardManager;

    public RecommendListAdapter(Activity activity, RecommendDataAccessor dataSource, RecommendPresenter.RecommendActions listener) {
        this.activity = activity;
        // The card manager gets this adapter so its more-button handler can call removeAndRefresh
        // and getBackupItems.
        this.cardManager = new RecommendCardManager(dataSource, activity, this, listener);
        this.dataSource = dataSource;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return cardManager.createViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, List<Object> payloads) {
        // All binding happens here; a payload such as the 1 sent by refreshItem makes the bind
        // partial.
        cardManager.bindViewHolder(viewHolder, position, payloads != null && !payloads.isEmpty());
    }

    /**
     * RecyclerView calls the payload overload, which is overridden above, so this one is left
     * empty.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public int getItemCount() {
        return cardManager.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return cardManager.getItemViewType(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // for setting complex all the item spans in a view
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Span sizes come from each item's spanSize only when the list uses a GridLayoutManager;
        // other layout managers keep their own sizing.
        if (manager instanceof androidx.recyclerview.widget.GridLayoutManager) {
            ((androidx.recyclerview.widget.GridLayoutManager) manager).setSpanSizeLookup(new androidx.recyclerview.widget.GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return cardManager.getSpanSize(position);
                }
            });
        }
    }

    /**
     * 删除一键下载数据并显示刷新任务
     */
    public List<SoftItem> removeAndRefresh() {
        // The block is removed from the data source first, so the start and count used for the
        // notification are read after the removal.
        List<SoftItem> downloadList = dataSource.removeDownloadBlock();

        notifyItemRangeRemoved(dataSource.getDownloadBlockStart(), dataSource.getDownloadBlockCount());
        notifyDataSetChanged();
        return downloadList;
    }

    public List<SoftItem> getBackupItems() {
        return dataSource.getBackupSoftItems();
    }

    /**
     * 加载更多
     *
     * @param isLastItem 是否为最后一项
     * @param position   点击item 所在的 position
     */
    public List<SoftItem> loadItems(boolean isLastItem, int position) {
        List<SoftItem> showItems = new ArrayList<>();
        if (!isLastItem) {
            // When the clicked item is not the last, the bottom block's items are removed but its
            // first row stays; for example, a start of 20 and a count of 5 notify positions 21 to
            // 24 as removed.
            showItems = dataSource.removeBottomBlockItems();
            notifyItemRangeRemoved(dataSource.getBottomBlockStart() + 1, dataSource.getBottomBlockCount() - 1);
        }
        // markDownloading returns the position to refresh; the notifyDataSetChanged that follows
        // then redraws all rows as well.
        notifyItemChanged(dataSource.markDownloading(position, dataSource.getBottomBlockStart()));
        notifyDataSetChanged();
        return showItems;
    }

    /**
     * 刷新单项
     */
    public void refreshItem(SoftItem item) {
        List<Integer> positionList = dataSource.findSoftPositions(item);
        for (Integer position : positionList) {
            // The payload 1 makes this a partial bind in RecommendCardManager.
            notifyItemChanged(position, 1);
        }
    }

    public void refreshBackup(int position) {
        // 刷新所有连续软件背份
        int startPosition = dataSource.getStartOffset();
        FileLog.logInfo(logTag, "refreshBackupData  position : " + dataSource.getRecoverItemCount());
        // Covers the recover items plus one more row, starting at the start offset; for example,
        // an offset of 3 and 4 items refreshes positions 3 to 7 with payload 1.
        notifyItemRangeChanged(startPosition, dataSource.getRecoverItemCount() + 1, 1);

        // 自己单独刷新额外更多条目
        notifyItemInserted(position);
    }
}
