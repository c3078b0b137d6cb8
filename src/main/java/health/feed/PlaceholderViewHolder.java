/*
 * Wraps a row view without looking up any children, for a row that only occupies space.
 */
package health.feed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class PlaceholderViewHolder extends RecyclerView.ViewHolder {

    public PlaceholderViewHolder(View itemView) {
        super(itemView);
    }

}
