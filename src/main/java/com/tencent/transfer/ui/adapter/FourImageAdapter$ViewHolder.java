package com.tencent.transfer.ui.adapter;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.transfer.ui.component.FourImageView;

/**
 * Caches one album row's subviews so findViewById runs only on inflation. Holds its adapter.
 */
class FourImageAdapter$ViewHolder {
    FourImageView     imageView;
    TextView      textViewName;
    TextView      textViewCount;
    ImageButton   button;
    RelativeLayout layout;
    final FourImageAdapter adapter;

    FourImageAdapter$ViewHolder(FourImageAdapter fourimageadapter) {
        adapter = fourimageadapter;
    }
}
