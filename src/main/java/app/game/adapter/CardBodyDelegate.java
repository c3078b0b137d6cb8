/*
 * Row delegate with no data of its own. It inflates game_card_end_item into a CardBodyViewHolder
 * and leaves bind, resume and pause empty. The row's look therefore comes only from the layout and
 * from the card background that GameListAdapter picks by view type.
 */
package app.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

public class CardBodyDelegate implements ItemDelegate {

    private int viewType;
    private LayoutInflater inflater;

    public CardBodyDelegate(int viewType, Activity activity) {
        this.viewType = viewType;
        inflater = activity.getLayoutInflater();
    }

    @Override
    public boolean accepts(RecyclerView.ViewHolder holder) {
        // Matching is by holder class, so any CardBodyViewHolder counts, whichever delegate
        // instance created it.
        return holder instanceof CardBodyViewHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

        return new CardBodyViewHolder(inflater.inflate(R.layout.game_card_end_item, parent, false));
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

    class CardBodyViewHolder extends RecyclerView.ViewHolder {

        public CardBodyViewHolder(@NonNull View view) {
            super(view);
        }
    }

}
