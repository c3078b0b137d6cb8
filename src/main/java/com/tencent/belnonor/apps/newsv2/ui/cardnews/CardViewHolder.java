/*
 * Holds a row whose package-private card, image and title fields stay null after the constructor
 * until code in the same package assigns them.
 */
package com.tencent.belnonor.apps.newsv2.ui.cardnews;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public class CardViewHolder extends RecyclerView.ViewHolder {

    CardView cardView;

    ImageView imageView;

    TextView titleView;

    public CardViewHolder(View itemView) {
        super(itemView);
    }
}
