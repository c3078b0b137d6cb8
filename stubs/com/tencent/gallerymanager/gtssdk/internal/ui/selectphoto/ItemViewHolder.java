// Stand-in for the gallery photo-backup SDK's ItemViewHolder (no registry serves it): the holder
// of one photo cell of the select grid, whose image view the select screen clears on recycling.
package com.tencent.gallerymanager.gtssdk.internal.ui.selectphoto;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class ItemViewHolder extends RecyclerView.ViewHolder {
    public final ImageView imageView;

    public ItemViewHolder(View itemView, ImageView imageView) {
        super(itemView);
        this.imageView = imageView;
    }
}
