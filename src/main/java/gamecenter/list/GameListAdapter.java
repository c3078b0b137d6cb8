/*
 * RecyclerView adapter for the game center list. It hands row creation and binding to a
 * GameListManager of delegates, while item count, view types and items come from the
 * app.game.manager.GameListManager data source. Full binds also set a card background by item type
 * and grid column. Payload binds, started by refreshItemState, refresh only one row's status.
 * onResume and onPause are forwarded to every delegate.
 */
package gamecenter.list;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.belnonor.apps.obterel.object.SoftItem;
import com.tencent.wscl.wslib.platform.FileLog;

import app.game.adapter.GameItemDelegate;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "b";
    private Activity activity;
    private SoftItem lastItem;
    private GameListManager delegateManager;
    private app.game.manager.GameListManager dataSource;

    public GameListAdapter(Activity activity, app.game.manager.GameListManager dataSource) {
        this.activity = activity;
        this.dataSource = dataSource;
        delegateManager = new GameListManager(this.dataSource, activity);
    }

    public void refresh() {
        // The delegate set depends on which sections the data has (banner, topics, packages), so
        // it is rebuilt before every row is redrawn.
        delegateManager.initDelegates();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegateManager.createViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // binding is done in the payloads overload
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload list counts as a state-only update; its contents are not read.
        if (payloads != null && !payloads.isEmpty()) {
            FileLog.logInfoByObject(this, "onBindViewHolder : " + position + "     payloads != null");
            delegateManager.bindViewHolder(holder, position, true);
        } else {
            FileLog.logInfoByObject(this, "onBindViewHolder : " + position + "     payloads == null");
            delegateManager.bindViewHolder(holder, position, false);
            // The background is applied only on a full bind; payload binds keep what the row
            // already has.
            applyCardBackground(holder, position);
        }
    }

    private void applyCardBackground(RecyclerView.ViewHolder holder, int position) {

        // grid items get a left, middle or right card background by their column
        if (dataSource.getItemType(position) == 4
                || dataSource.getItemType(position) == 6
                || dataSource.getItemType(position) == 8
                || dataSource.getItemType(position) == 7) {
            // A span index other than 0, 1 or 2 matches no case, and the row keeps its previous
            // background, possibly from a reused holder.
            switch (dataSource.getSpanIndex(position)) {
                case 0:
                    holder.itemView.setBackgroundResource(R.drawable.card_left);
                    break;
                case 1:
                    holder.itemView.setBackgroundResource(R.drawable.card_middle);
                    break;
                case 2:
                    holder.itemView.setBackgroundResource(R.drawable.card_right);
                    break;
            }
        } else if (dataSource.getItemType(position) == 5) {
            // Type 5 rows get the bottom card piece and type 9 rows the head piece, while type 2
            // rows have their background removed. Any other type is left as it is.
            holder.itemView.setBackgroundResource(R.drawable.card_buttom_whole);
        } else if (dataSource.getItemType(position) == 2) {
            holder.itemView.setBackground(null);
        } else if (dataSource.getItemType(position) == 9) {
            holder.itemView.setBackgroundResource(R.drawable.card_head);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // GameListManager.createViewHolder matches these values against each delegate's
        // getViewType.
        return dataSource.getItemType(position);
    }

    @Override
    public int getItemCount() {
        return dataSource.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Span sizes are installed only for a grid. The layout manager must already be set when
        // the adapter is attached for this to take effect.
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager manager = (GridLayoutManager) layoutManager;
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return delegateManager.getSpanSize(position);
                }
            });
        }
    }

    public void setItemClickListener(GameItemDelegate.ItemClickListener listener) {
        delegateManager.setItemClickListener(listener);
    }

    public void refreshItemState(SoftItem softItem) {
        lastItem = softItem;
        FileLog.logInfo(TAG, "refreshGameItemState : " + softItem.uniqueKey);
        // Returns the row's position, or -1 when the item is not in the list, in which case
        // nothing is redrawn.
        int itemPosition = dataSource.updateItem(softItem);
        if (itemPosition == -1) {
            return;
        }
        FileLog.logInfo(TAG, "refreshGameItemState position: " + itemPosition);

        SoftItem reItem = null;
        // Read back only to log the stored state.
        Object object = dataSource.getItem(itemPosition);
        if (object instanceof SoftItem) {
            reItem = (SoftItem) object;
            FileLog.logInfo(TAG, "fileName : " + reItem.uniqueKey + "   CurSize : " + reItem.publishTime + "   State : " + reItem.downloadMode);
        } else {
            FileLog.logInfo(TAG, "something wrong");
        }

        // The payload 1 sends onBindViewHolder down the payload branch, so only this row's status
        // widgets are rebound.
        notifyItemChanged(itemPosition, 1);
    }

    public void onResume() {
        delegateManager.onResume();
    }

    public void onPause() {
        delegateManager.onPause();
    }
}
