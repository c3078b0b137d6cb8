package com.tencent.belnonor.apps.recommend.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * An empty view of a given size, as a gap above or below a list of apps.
 */
public class SpaceHolder extends RecyclerView.ViewHolder {

    public SpaceHolder(View view) {
        super(view);
    }

    public void setSize(int width, int height) {
        itemView.setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    public static SpaceHolder create(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        if (null == inflater || null == parent) {
            throw new IllegalArgumentException("params can not be null!");
        }
        return new SpaceHolder(new View(inflater.getContext()));
    }
}
