/*
 * Row holder whose icon and title fields stay null until set, since the constructor only passes
 * the view up.
 */
package com.tencent.belnonor.apps.obterel.v3.advbk;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

class AppViewHolder2 extends RecyclerView.ViewHolder {
    ImageView icon;
    TextView title;

    public AppViewHolder2(View itemView) {
        super(itemView);
    }
}
