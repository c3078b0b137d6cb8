/*
 * Row delegate with no data of its own. It inflates game_card_end_item into a CardHeaderViewHolder
 * and leaves bind, resume and pause empty. Its look comes from that layout plus the head card
 * background the adapter applies for its view type.
 */
package app.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

public class CardHeaderDelegate implements ItemDelegate {

    private int viewType;
    private LayoutInflater inflater;

    public CardHeaderDelegate(int viewType, Activity activity) {
        inflater = activity.getLayoutInflater();
        this.viewType = viewType;
    }

    @Override
    public boolean accepts(RecyclerView.ViewHolder holder) {
        // Any CardHeaderViewHolder is accepted by class, regardless of which delegate instance
        // inflated it.
        return holder instanceof CardHeaderViewHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new CardHeaderViewHolder(inflater.inflate(R.layout.game_card_end_item, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object o, @NonNull RecyclerView.ViewHolder holder, boolean isPayloads) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    class CardHeaderViewHolder extends RecyclerView.ViewHolder {

        public CardHeaderViewHolder(@NonNull View view) {
            super(view);
        }
    }

}
