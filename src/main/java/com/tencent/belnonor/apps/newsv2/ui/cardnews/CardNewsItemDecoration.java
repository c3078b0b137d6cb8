/*
 * Adds horizontal insets to cards: firstItemLeft before the first card, itemLeft before every
 * other card, and lastItemRight after the last card, with last judged by the size of the items
 * list passed in rather than by the adapter.
 */
package com.tencent.belnonor.apps.newsv2.ui.cardnews;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.newscard.style.ContentItem;

public class CardNewsItemDecoration extends RecyclerView.ItemDecoration {
    private int firstItemLeft;
    private int lastItemRight;
    private int itemLeft;
    private int itemSpacing;
    private List<ContentItem> items;
    public CardNewsItemDecoration(int firstItemLeft, int lastItemRight, int itemLeft, int itemSpacing, List<ContentItem> items){
        this.firstItemLeft = firstItemLeft;
        this.lastItemRight = lastItemRight;
        this.itemLeft = itemLeft;
        this.itemSpacing = itemSpacing;
        this.items = items;

    }
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With no list, no offsets are set at all.
        if(items == null){
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        int count = items.size();
        if(position == 0){
            outRect.left = firstItemLeft;
        }else{
            outRect.left = itemLeft;
        }
        // With a single item, position 0 gets both firstItemLeft and lastItemRight; a view without
        // an adapter position (-1) gets itemLeft only.
        if(position == count - 1){
            outRect.right =  lastItemRight;
        }
    }
}
