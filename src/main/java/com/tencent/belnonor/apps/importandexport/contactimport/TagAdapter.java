/*
 * Lists the seven key headers as clickable tags. Each tag shows the header's short form from
 * translateLabel, while the listener receives the untranslated header and its position. The tag
 * list is fetched once, when the adapter is constructed.
 */
package com.tencent.belnonor.apps.importandexport.contactimport;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> tags;

    OnTagClickListener listener;

    public TagAdapter() {
        tags = ContactImportHelper.getKeyHeaders();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.layoutl_identify_file_tag_item, parent, false);
        return new TagViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final TagViewHolder viewHolder = (TagViewHolder) holder;
        String tag = tags.get(position);
        // Only the displayed text is translated; the click callback below still receives the
        // original header, such as 家庭手机 rather than 手机.
        tag = ContactImportHelper.translateLabel(tag);
        viewHolder.tagText.setText(tag);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read again at click time so it matches the holder's current
                    // place in the list.
                    int position = viewHolder.getAdapterPosition();
                    listener.onTagClick(position, tags.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Always seven, the size of getKeyHeaders, since tags is never changed after construction.
        return tags.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder {

        TextView tagText;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_identify_tag);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public interface OnTagClickListener {
        public void onTagClick(int position, String tag);
    }
}
