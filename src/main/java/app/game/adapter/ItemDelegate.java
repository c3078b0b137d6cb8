/*
 * Contract for one row kind: a view type id, holder creation, binding with a payload flag,
 * matching a holder back to its delegate, and lifecycle hooks.
 */
package app.game.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface ItemDelegate<T> {

    int getViewType();

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    void bindViewHolder(@NonNull T item, @NonNull RecyclerView.ViewHolder holder, boolean isPayloads);

    boolean accepts(RecyclerView.ViewHolder holder);

    void onResume();

    void onPause();
}
