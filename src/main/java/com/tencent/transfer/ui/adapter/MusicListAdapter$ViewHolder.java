package com.tencent.transfer.ui.adapter;

import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Caches one file row's subviews. It is stored as that row's tag.
 */
class MusicListAdapter$ViewHolder {
    TextView      textViewName;
    TextView      textViewFrom;
    ImageButton   button;
    RelativeLayout layout;
    final MusicListAdapter adapter;

    MusicListAdapter$ViewHolder(MusicListAdapter musiclistadapter) {
        adapter = musiclistadapter;
    }
}
