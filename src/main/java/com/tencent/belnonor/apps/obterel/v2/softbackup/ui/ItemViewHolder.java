/*
 * Caches the child views of one app row for BackupAdapter. Both item layouts use it, and
 * findViewById leaves a field null when its id is missing from a layout, which is why the adapter
 * checks openText for null.
 */
package com.tencent.belnonor.apps.obterel.v2.softbackup.ui;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

class ItemViewHolder extends RecyclerView.ViewHolder {

    /**
     * The root is cast to RelativeLayout, so every item layout's root must be one. This field
     * hides the base class's itemView.
     */
    RelativeLayout itemView;
    ImageView icon;
    TextView nameText;
    TextView sizeText;
    CheckBox checkBox;
    TextView openText;

    //下载更新和打开的按钮
    FrameLayout permissionLayout;

    Button actionButton;
    RelativeLayout progressLayout;
    ProgressBar progressBar;
    BackupProgressTextView progressText;

    ItemViewHolder(View itemView) {
        super(itemView);
        this.itemView = (RelativeLayout) itemView;
        icon = itemView.findViewById(R.id.iv_app_icon);
        nameText = itemView.findViewById(R.id.tv_app_name);
        sizeText = itemView.findViewById(R.id.tv_app_size);
        checkBox = itemView.findViewById(R.id.cb_recover_check);
        openText = itemView.findViewById(R.id.tv_click_open);
        permissionLayout = itemView.findViewById(R.id.rl_download_layout);
        actionButton = itemView.findViewById(R.id.btn_recover_normal_download);
        progressLayout = itemView.findViewById(R.id.rl_download_progress);
        progressBar = itemView.findViewById(R.id.download_progressbar);
        progressText = itemView.findViewById(R.id.tv_progress);

    }
}
