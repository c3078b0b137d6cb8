/*
 * Holds the child views of an app row, which the adapter's onCreateViewHolder fills in; header and
 * divider rows use this holder with every field left null.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.ui.transfercenter.downloader.FileTransferBtn;

public class AppViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconView;
    public TextView titleView;
    public TextView descView;
    public FileTransferBtn transferButton;
    public AppViewHolder(View itemView) {
        super(itemView);
    }
    public View dividerView;
    public View finishButton;
}
