/*
 * Draws the title row of the coin-earning list as a RecyclerView adapter delegate.
 * createViewHolder inflates the title layout and caches its views once, and bindViewHolder reads a
 * ScoreHeaderItem to show the score and toggle the divider. A click on the row is forwarded to the
 * MoreClickListener given through setListener, which is read only when the click happens.
 */
package app.obterel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.obterel.item.ScoreHeaderItem;
import com.tencent.belnonor.R;
import recommend.ui2.RecommendCardManager;

/*
 * 赚币标题栏
 *
 **/

public class GoldTitleAdapter implements AdapterDelegate {

    private int viewType;
    private LayoutInflater inflater;
    private Activity activity;
    private RecommendCardManager.MoreClickListener listener;

    public GoldTitleAdapter(LayoutInflater inflater, Activity activity, int viewType) {
        this.inflater = inflater;
        this.activity = activity;
        this.viewType = viewType;
    }

    /**
     * Can be called before or after binding, because the click handler reads this field at click
     * time; rows already bound pick up the new listener, and with null a click does nothing.
     */
    public void setListener(RecommendCardManager.MoreClickListener listener) {

        this.listener = listener;
    }

    @Override
    public boolean isForViewType(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof TitleViewHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new TitleViewHolder(inflater.inflate(R.layout.soft_recommend_gold_title_item, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder viewHolder, boolean hasHeader) {
        TitleViewHolder holder = (TitleViewHolder) viewHolder;
        // Throws ClassCastException for anything other than a ScoreHeaderItem, so the owner must
        // route only that item type to this delegate.
        ScoreHeaderItem data = (ScoreHeaderItem) item;
        // 领取积分数刷新
        holder.coinNumText.setText(String.valueOf(data.score));
        // Both branches set visibility because a recycled holder keeps whatever the previous bind
        // left; data.empty true hides the divider, false shows it.
        if (data.empty) {
            holder.divideLine.setVisibility(View.GONE);
        } else {
            holder.divideLine.setVisibility(View.VISIBLE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onMoreClick();
                }
            }
        });
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView coinNumText;
        private TextView exchangeText;
        private View divideLine; //分割线

        public TitleViewHolder(View itemView) {
            super(itemView);
            coinNumText = (TextView) itemView.findViewById(R.id.coinnum);
            exchangeText = (TextView) itemView.findViewById(R.id.exchange);
            divideLine = itemView.findViewById(R.id.recommend_title_divide_line);
        }
    }

}
