/*
 * Binds a list of strings to a RecyclerView, one row per string, showing each string in the row's
 * title view.
 */
package com.tencent.belnonor.file.ui.fileconversion.fileintroducemainpage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;

import java.util.List;

public class StringListAdapter extends RecyclerView.Adapter {

    /**
     * May be null, in which case getItemCount reports zero rows and nothing is bound.
     */
    private List<String> items;
    private Context context;

    public StringListAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_string_list, parent, false));
    }

    /**
     * The cast to ItemViewHolder holds because onCreateViewHolder builds no other holder type.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ((ItemViewHolder) holder).titleView.setText(items.get(position));

    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    /**
     * Looks up the title view once when the row is created, so binding only sets its text.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.item_title);

        }
    }

}
