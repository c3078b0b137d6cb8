/*
 * Holds four spacing values in pixels and the image path list for a RecyclerView item decoration.
 * The constructor takes the spacings in left, right, top, bottom order, which differs from the
 * order the fields are declared in.
 */
package com.tencent.belnonor.file.ui.fileconversion.filedetail;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private int spacingTop;
    private int spacingLeft;
    private int spacingRight;
    private int spacingBottom;
    private List<String> items;

    /**
     * @param spacingLeft  间距：左
     * @param spacingRight     间距：右
     * @param spacingTop   间距：上
     * @param spacingBottom     间距：下
     */
    public GridSpacingDecoration(int spacingLeft, int spacingRight, int spacingTop, int spacingBottom, List<String> items) {
        // The arguments arrive as left, right, top, bottom, so each one is matched to its field by
        // name here and not by position.
        this.spacingTop = spacingTop;
        this.spacingBottom = spacingBottom;
        this.spacingLeft = spacingLeft;
        this.spacingRight = spacingRight;
        // Keeps the caller's list by reference, so later adds and removes in the activity are
        // visible through this field.
        this.items = items;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

    }
}
