/*
 * Row delegate with no data of its own. It inflates game_card_end_item into a
 * CardFooterViewHolder, and bind, resume and pause do nothing. The adapter supplies the row's
 * bottom card background by its view type, and GameListManager gives this delegate span 12.
 */
package app.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

public class CardFooterDelegate implements ItemDelegate {

    private int viewType;
    private LayoutInflater inflater;

    public CardFooterDelegate(int viewType, Activity activity) {
        inflater = activity.getLayoutInflater();
        this.viewType = viewType;
    }

    @Override
    public boolean accepts(RecyclerView.ViewHolder holder) {
        // The class test holds for a holder from any CardFooterDelegate instance, including one
        // from before the delegates were rebuilt.
        return holder instanceof CardFooterViewHolder;
    }

    @Override
    public int getViewType() {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {

        return new CardFooterViewHolder(inflater.inflate(R.layout.game_card_end_item, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, boolean isPayloads) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    class CardFooterViewHolder extends RecyclerView.ViewHolder {

        public CardFooterViewHolder(@NonNull View view) {
            super(view);
        }
    }

}
