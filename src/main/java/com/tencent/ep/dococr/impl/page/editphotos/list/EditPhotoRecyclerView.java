/*
 * A RecyclerView subclass that adds no behaviour of its own: its three constructors pass their
 * arguments straight to RecyclerView, and performClick returns the parent's result unchanged.
 */
package com.tencent.ep.dococr.impl.page.editphotos.list;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class EditPhotoRecyclerView extends RecyclerView {

    public EditPhotoRecyclerView(@NonNull Context context) {
        super(context);
    }

    public EditPhotoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public EditPhotoRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
