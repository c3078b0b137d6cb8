/*
 * Caches the child views of one video row so that a recycled row can be rebound without repeating
 * findViewById. The adapter reference is fixed at construction.
 */
package com.tencent.transfer.ui.adapter;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.transfer.ui.component.OneImageView;

class ViewHolder {
    final VideoListAdapter adapter;
    OneImageView imageView;
    TextView textViewName;
    TextView textViewDate;
    TextView textViewSize;
    ImageButton button;
    RelativeLayout layout;

    ViewHolder(VideoListAdapter adapter) {
        this.adapter = adapter;
    }
}
