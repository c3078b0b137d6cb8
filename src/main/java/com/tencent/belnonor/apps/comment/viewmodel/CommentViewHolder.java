/*
 * Holds the data binding for one item view, made once per holder. bindVariable sets a variable and
 * runs pending bindings at once, so the view shows the new model before the holder is reused or
 * measured.
 */
package com.tencent.belnonor.apps.comment.viewmodel;

import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * RecyclerView每个Item的ViewHolder
 */

public class CommentViewHolder extends RecyclerView.ViewHolder {

    private ViewDataBinding binding;

    public CommentViewHolder(View view) {
        super(view);
        // 第一步动态绑定布局
        binding = DataBindingUtil.bind(view);
    }

    /**
     * 第二步动态绑定不同的ViewModel
     */
    public CommentViewHolder bindVariable(int modelId, Object viewModel) {
        binding.setVariable(modelId, viewModel);
        binding.executePendingBindings();
        // Returns the holder so that calls can be chained.
        return this;
    }
}
