package com.tencent.transfer.apps.softboxrecommend.ui.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Adds the download and banner views to the shared holder. It is filled once per inflated row and
 * kept in the row's tag.
 */
public class ObterelHistoryAndRecommendAdapter$SoftItemViewHolder extends ObterelHistorySoftItemHolder {
    public View clickView;

    public Button downloadBtn;

    public ImageView topic;

    public View downloadOrPauseView;

    public ProgressBar progressBar;

    public ImageView downloadStatue;

    public ImageView recommend;
}
