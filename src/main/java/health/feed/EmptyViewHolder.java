/*
 * Wraps a row view without looking up any children, for a row that binds no data.
 */
package health.feed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

    public EmptyViewHolder(View itemView) {
        super(itemView);
    }

}
