/*
 * Lists every header from ContactImportHelper followed by blank rows, all shown as plain text
 * items in one layout.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

import java.util.ArrayList;
import java.util.List;

public class UnIdentifyFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The only holder type this adapter creates, so the cast in onBindViewHolder always holds.
     */
    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_text_title);
        }
    }

    private List<String> items = null;

    public UnIdentifyFileAdapter() {
        items = new ArrayList<>();
        items.addAll(ContactImportHelper.getAllHeaders());
        // Appends twice as many empty strings as there are headers. With 5 headers the list has 15
        // items: titles at positions 0 to 4 and blanks after them.
        for (int i = 0; i < ContactImportHelper.getAllHeaders().size() * 2; i++) {
            items.add("");
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_enidentify_file_item, parent, false);
        return new TitleViewHolder(inflate);
    }

    //绑定组件
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TitleViewHolder titleHolder = (TitleViewHolder) holder;
        titleHolder.titleView.setText(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
