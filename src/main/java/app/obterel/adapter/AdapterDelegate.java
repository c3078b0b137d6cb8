/*
 * Defines how one row kind plugs into a RecyclerView: claim a holder, give its view type, create
 * holders and bind items.
 */
package app.obterel.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public interface AdapterDelegate<T> {
    boolean isForViewType(RecyclerView.ViewHolder holder);

    int getViewType();

    RecyclerView.ViewHolder createViewHolder(ViewGroup parent);

    void bindViewHolder(@NonNull T object, @NonNull RecyclerView.ViewHolder holder, boolean refreshOnly);
}
