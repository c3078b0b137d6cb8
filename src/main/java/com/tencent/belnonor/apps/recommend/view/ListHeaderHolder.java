package com.tencent.belnonor.apps.recommend.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tencent.belnonor.common.account.vip.ui.DisplayUtil;

/**
 * The list's header: a 10dp gap above the first app, as the grid has.
 */
public class ListHeaderHolder extends RecyclerView.ViewHolder {

    public ListHeaderHolder(View view) {
        super(view);
    }

    public void initView() {
        itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.dpToPx(10)));
    }

    public static ListHeaderHolder create(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        if (null == inflater || null == parent) {
            throw new IllegalArgumentException("params can not be null!");
        }
        return new ListHeaderHolder(RcmViewInflater.inflateItem(2, inflater, parent));
    }
}
