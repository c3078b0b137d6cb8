/*
 * Supplies the footer row of a game card list as one delegate of a RecyclerView adapter. It claims
 * only EndViewHolder instances, reports the view type it was constructed with, and inflates a
 * fixed layout that takes no data, so binding does nothing.
 */
package app.obterel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

/*
 * 游戏卡片底部条目
 **/

public class GameCardEndAdapter implements AdapterDelegate {

    private int viewType;
    private LayoutInflater inflater;
    private Activity activity;

    public GameCardEndAdapter(LayoutInflater inflater, Activity activity, int viewType) {
        this.inflater = inflater;
        this.activity = activity;
        this.viewType = viewType;
    }

    @Override
    public boolean isForViewType(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof EndViewHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new EndViewHolder(inflater.inflate(R.layout.game_card_end_item, parent, false));
    }

    /**
     * Left empty because no view in this row is filled from data; item and hasHeader are ignored.
     */
    @Override
    public void bindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder viewHolder, final boolean hasHeader) {

    }

    class EndViewHolder extends RecyclerView.ViewHolder {
        public EndViewHolder(View itemView) {
            super(itemView);
        }
    }
}
