package com.tencent.transfer.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;
import com.tencent.transfer.ui.component.ImageManager;
import com.tencent.transfer.ui.component.OneImageView;
import com.tencent.transfer.ui.component.SingleItem;

import java.util.List;

/**
 * The photos of one album in a grid: each cell shows the photo's thumbnail and whether it is
 * picked; a tap goes to the observer's onClick with the cell's position and item.
 */
public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.Holder> {

    /** Side of a thumbnail, in pixels. */
    private static final int THUMBNAIL_SIZE = 96;

    private final Context context;
    private final List<SingleItem> items;
    private final IListViewAdapterObsv obsv;

    public MediaAdapter(Context context, List<SingleItem> items, IListViewAdapterObsv obsv) {
        this.context = context;
        this.items = items;
        this.obsv = obsv;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        final OneImageView imageView;
        final RelativeLayout checkedView;
        final RelativeLayout uncheckedView;

        Holder(View itemView) {
            super(itemView);
            imageView = (OneImageView) itemView.findViewById(R.id.one_image_view);
            checkedView = (RelativeLayout) itemView.findViewById(R.id.click_layout);
            uncheckedView = (RelativeLayout) itemView.findViewById(R.id.unclick_layout);
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.transfer_one_media_list_layout, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        SingleItem item = items.get(position);
        holder.imageView.fillPlaceholder(THUMBNAIL_SIZE, THUMBNAIL_SIZE);
        holder.imageView.setPosition(position);
        holder.checkedView.setVisibility(item.isSelected ? View.VISIBLE : View.GONE);
        holder.uncheckedView.setVisibility(item.isSelected ? View.GONE : View.VISIBLE);
        ImageManager.from(context).displayImage(holder.imageView, position, item.fileName,
                THUMBNAIL_SIZE, THUMBNAIL_SIZE, 1);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int pos = holder.getAdapterPosition();
                if (obsv != null && pos != RecyclerView.NO_POSITION) {
                    obsv.onClick(pos, v, items.get(pos));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
