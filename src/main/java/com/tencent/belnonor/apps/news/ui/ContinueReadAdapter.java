/*
 * Shows ContinueReadItem rows in a RecyclerView, each a text line followed by a spacer view whose
 * height comes from the item. Every row uses one layout and one holder type. setItems swaps the
 * backing list but does not notify the adapter, so the caller must refresh it.
 */
package com.tencent.belnonor.apps.news.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

import java.util.ArrayList;

public class ContinueReadAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;

    private ArrayList<ContinueReadItem> items = new ArrayList<>();


    public void setItems(ArrayList<ContinueReadItem> items) {
        // Keeps the caller's list itself, not a copy of it, so later changes to that list appear
        // on the next bind.
        this.items = items;
    }

    private class TextViewHolder extends RecyclerView.ViewHolder {
        private TextView textView;
        private View emptyView;

        public TextViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.txt);
            emptyView = itemView.findViewById(R.id.empty);
        }
    }

    public ContinueReadAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TextViewHolder(inflater.inflate(R.layout.continue_read_item_text, parent, false));

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContinueReadItem item = items.get(position);
        TextViewHolder textViewHolder = (TextViewHolder) holder;
        textViewHolder.textView.setText(item.text);

        // A positive height shows the spacer at exactly that many pixels; for example, 24 gives a
        // 24px gap. Zero or a negative value collapses it with GONE so it takes no space. Both
        // branches are needed because recycled holders keep the previous row's visibility and
        // height.
        if(item.height > 0) {
            textViewHolder.emptyView.setVisibility(View.VISIBLE);
            // The cast requires the spacer's parent in the row layout to be a LinearLayout.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) textViewHolder.emptyView.getLayoutParams();
            params.height = item.height;
            textViewHolder.emptyView.setLayoutParams(params);
        }else{
            textViewHolder.emptyView.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
