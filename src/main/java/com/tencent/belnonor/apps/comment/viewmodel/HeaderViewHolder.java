/*
 * Holder for the two section titles. Type 1 shows the hot-comments title and any other type the
 * latest-comments title. The text is set once, because it depends only on the type.
 */
package com.tencent.belnonor.apps.comment.viewmodel;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.R;

/**
 * 评论列表标题的ViewHolder
 */

public class HeaderViewHolder extends RecyclerView.ViewHolder {

    private TextView titleText;

    public HeaderViewHolder(View itemView, int viewType) {
        super(itemView);

        // The header layout must contain this TextView.
        titleText = itemView.findViewById(R.id.comment_item_title_text);
        if (viewType == 1) {
            titleText.setText("热门评论");
        } else {
            titleText.setText("最新评论");
        }
    }
}
