/*
 * Observable model for one reply, or for the header comment of a reply page. The binding layer
 * reads getLikeCount and isLiked and is told of changes through notifyPropertyChanged with the
 * literal field ids 1 and 4. setLiked and onLikeChanged do nothing unless the account is logged
 * in.
 */
package com.tencent.belnonor.apps.comment.viewmodel;

import android.widget.CompoundButton;

import account.AccountInfo2;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

/**
 * ViewModel
 */

public class CommentItemViewModel extends BaseObservable {
    public String commentId;
    public String userId;
    public int userType;
    // the reply's own id (commentId is the comment it answers)
    public String replyId;
    public CharSequence content;
    public String nickname;
    public String avatarUrl;
    public String createTime;
    public int likeCount;
    public boolean liked;
    public boolean hot;
    public int replyCount;

    public void setLikeCount(int count) {
        likeCount = count;
        notifyPropertyChanged(1);
    }

    @Bindable
    public int getLikeCount() {
        return likeCount;
    }

    @Bindable
    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        if (!AccountInfo2.getInstance().isLogined()) {
            return;
        }
        this.liked = liked;
        notifyPropertyChanged(4);
    }

    /**
     * Checked-change listener for the like button. It changes only likeCount; liked keeps its
     * value until setLiked is called. Example: liked false, count 5, the user checks the button,
     * so checked differs from liked and the count becomes 6.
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
            // The field is changed first, and setLikeCount then stores that same value and
            // notifies the binding.
            setLikeCount(--likeCount);
        } else {
            setLikeCount(++likeCount);
        }
    }
}
