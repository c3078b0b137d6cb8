/*
 * Provides the RecyclerView delegate for an end-of-card row. It inflates the game_card_end_item
 * layout into a holder with no fields, and bindViewHolder sets nothing, so the row is static
 * layout. getViewType returns the count given to the constructor, and isForViewType matches
 * EndHolder instances.
 */
package app.obterel.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

public class EndAdapter implements AdapterDelegate {

    class EndHolder extends RecyclerView.ViewHolder {

        public EndHolder(View itemView) {
            super(itemView);
        }

    }

    private LayoutInflater inflater;
    private Activity activity;
    private int count;

    public EndAdapter(final LayoutInflater inflater, Activity activity, int count) {
        this.inflater = inflater;
        this.activity = activity;
        this.count = count;
    }

    @Override
    public boolean isForViewType(RecyclerView.ViewHolder viewHolder) {
        return viewHolder instanceof EndHolder;
    }

    @Override
    public int getViewType() {
        return count;
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new EndHolder(inflater.inflate(R.layout.game_card_end_item, parent, false));
    }

    @Override
    public void bindViewHolder(@NonNull Object item, @NonNull RecyclerView.ViewHolder holder, boolean isCardFooter) {
    }
}
