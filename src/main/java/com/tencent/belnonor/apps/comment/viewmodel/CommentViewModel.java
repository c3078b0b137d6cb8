/*
 * Observable model for one row of CommentListAdapter, either a comment or a section header as
 * viewType tells. Binding reads getLikeCount and isLiked, notified with literal field ids 1 and 4.
 * setLiked and onLikeChanged only act when the account is logged in, and insertReply sets
 * replyState and replyText. onLikeChanged changes only the count; liked changes only through
 * setLiked.
 */
package com.tencent.belnonor.apps.comment.viewmodel;

import android.widget.CompoundButton;

import account.AccountInfo2;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

/**
 * 评论ViewModel
 */

public class CommentViewModel extends BaseObservable {
    public String commentId;
    public String userId;
    public int userType;
    public String nickname;
    public String content;
    public String createTime;
    public String avatarUrl;
    public int likeCount;
    public int replyState;
    public boolean liked;
    public boolean hot;
    public int replyCount;
    public CharSequence replyText;
    public CharSequence summary;
    // 0 表示普通，1表示热门标题，2表示最新标题
    public short viewType = 0;

    public void setLiked(boolean liked) {
        if (!AccountInfo2.getInstance().isLogined()) {
            return;
        }
        this.liked = liked;
        notifyPropertyChanged(4);
    }

    @Bindable
    public boolean isLiked() {
        return liked;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
        notifyPropertyChanged(1);
    }

    @Bindable
    public int getLikeCount() {
        return likeCount;
    }

    /**
     * Example: liked true, count 8, the user unchecks the button, and the count becomes 7.
     */
    public void onLikeChanged(CompoundButton check, boolean checked) {
        // 程序更改选中的状态，不算做用户的操作
        if (checked == liked) {
            return;
        }
        if (!AccountInfo2.getInstance().isLogined()) {
            return;
        }

        if (liked) {
            setLikeCount(--likeCount);
        } else {
            setLikeCount(++likeCount);
        }

    }
}
