package com.tencent.belnonor.apps.comment.viewmodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 评论条目的可序列化副本，评论列表打开评论详情页时通过 Intent 传递
 */

public class CommentItemParcelable implements Parcelable {
    // 评论所属的资讯 id
    public String newsId;
    // 评论所属的资讯标题，也用作上报的 key
    public String newsTitle;
    public String commentId;
    public CharSequence content;
    public String nickname;
    public String avatarUrl;
    public String createTime;
    public int likeCount;
    public boolean liked;
    public boolean hot;
    public int replyCount;
    // 是否是自己发表的评论
    public boolean isOwnComment;

    public CommentItemParcelable() {
    }

    protected CommentItemParcelable(Parcel in) {
        newsId = in.readString();
        newsTitle = in.readString();
        commentId = in.readString();
        content = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
        nickname = in.readString();
        avatarUrl = in.readString();
        createTime = in.readString();
        likeCount = in.readInt();
        liked = in.readByte() != 0;
        hot = in.readByte() != 0;
        replyCount = in.readInt();
        isOwnComment = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(newsId);
        dest.writeString(newsTitle);
        dest.writeString(commentId);
        TextUtils.writeToParcel(content, dest, flags);
        dest.writeString(nickname);
        dest.writeString(avatarUrl);
        dest.writeString(createTime);
        dest.writeInt(likeCount);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeByte((byte) (hot ? 1 : 0));
        dest.writeInt(replyCount);
        dest.writeByte((byte) (isOwnComment ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CommentItemParcelable> CREATOR = new Creator<CommentItemParcelable>() {
        @Override
        public CommentItemParcelable createFromParcel(Parcel in) {
            return new CommentItemParcelable(in);
        }

        @Override
        public CommentItemParcelable[] newArray(int size) {
            return new CommentItemParcelable[size];
        }
    };
}
