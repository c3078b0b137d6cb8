/*
 * Gives each list child fixed left, right and top spacing, a separate top spacing for the first
 * entries, and half the top spacing after certain data entries. Adapter positions are mapped to
 * the data list by subtracting one, or two when a header sits at position 0. The check therefore
 * looks at the entry just before the current one.
 */
package com.tencent.belnonor.apps.newsv2.ui.components;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.newscard.style.ContentGroup;

public class NewsItemDecoration extends RecyclerView.ItemDecoration{

    private int leftMargin, rightMargin, topMargin, firstItemTopMargin;
    private boolean hasHeader = false;
    private boolean hasFooter = false;
    private List<ContentGroup> newsItems;

    public NewsItemDecoration(int left, int top, int right, int firstItemTopMargin, boolean hasHeader, boolean hasFooter, List<ContentGroup> items){
        leftMargin = left ;
        rightMargin = right;
        topMargin = top;
        this.firstItemTopMargin = firstItemTopMargin;
        this.hasHeader = hasHeader;
        this.hasFooter = hasFooter;
        this.newsItems = items;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int pos = parent.getChildAdapterPosition(view);

        outRect.left = leftMargin;
        outRect.right = rightMargin;
        outRect.top = topMargin;

        // top offset for first item
        if (firstItemTopMargin!=0 && (pos == (hasHeader?1:0) || pos == 0) ) {
            outRect.top = firstItemTopMargin;
        }

        if (hasHeader) {
            // With a header, position p shows newsItems[p-1], so index p-2 is the entry before it.
            // For example, position 3 checks newsItems[1].
            if (newsItems != null && newsItems.size()>=2 && pos >= 2) {
                ContentGroup currentData = newsItems.get(pos - 1 - 1);
                if (currentData.item != null && currentData.item.type == 6) {
                    // After an entry of type 6 the top gap is halved with integer division: 24 px
                    // becomes 12, and 25 px becomes 12.
                    outRect.top = topMargin / 2;
                }
            }
        }else{
            if (newsItems != null && pos >= 1 && newsItems.size()>=1) {
                // Without a header, position p checks newsItems[p-1], the entry before it.
                ContentGroup currentData = newsItems.get(pos - 1);
                if (currentData.item != null && currentData.item.type == 6) {
                    outRect.top = topMargin / 2;
                }
            }
        }
    }
}
