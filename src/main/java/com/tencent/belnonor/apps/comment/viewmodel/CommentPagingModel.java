/*
 * Observable holder for the comment page size, default 32; setPageSize tells the binding through
 * the literal field id 7.
 */
package com.tencent.belnonor.apps.comment.viewmodel;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

/**
 * 评论列表属性
 */
public class CommentPagingModel extends BaseObservable {
    public int pageSize = 32;

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        notifyPropertyChanged(7);
    }

    @Bindable
    public int getPageSize() {
        return pageSize;
    }
}
