/*
 * Gives every item the same spacing on all four sides, read once in pixels from a dimension
 * resource, so neighbouring items end up twice that distance apart.
 */
package com.tencent.belnonor.file.ui.photos;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.file.R;

public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;

    public SpaceItemDecoration(Context context) {
        spacing = context.getResources().getDimensionPixelSize(R.dimen.photo_item_spacing);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.set(spacing, spacing, spacing, spacing);
    }
}
