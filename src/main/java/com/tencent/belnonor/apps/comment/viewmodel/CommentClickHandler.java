/*
 * Forwards data-binding click events to the one listener passed to the constructor. Each
 * constructor fills only one of the two fields and leaves the other null, so only the onClick
 * overload that matches the chosen listener kind may be called.
 */
package com.tencent.belnonor.apps.comment.viewmodel;

/**
 * 控制按钮点击事件
 */
public class CommentClickHandler {
    public interface CommentClickListener {
        void onClick(CommentViewModel viewModel);
    }

    public interface CommentItemClickListener {
        void onClick(CommentItemViewModel viewModel);
    }

    private CommentClickListener itemAdapter;

    private CommentItemClickListener listAdapter;

    public CommentClickHandler(CommentClickListener clickListener) {
        itemAdapter = clickListener;
    }

    public CommentClickHandler(CommentItemClickListener clickListener) {
        listAdapter = clickListener;
    }

    public void onClick(CommentViewModel viewModel) {
        itemAdapter.onClick(viewModel);
    }

    public void onClick(CommentItemViewModel viewModel) {
        listAdapter.onClick(viewModel);
    }
}
