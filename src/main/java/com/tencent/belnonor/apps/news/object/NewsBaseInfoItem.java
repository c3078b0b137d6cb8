/*
 * Holds one news entry's display and statistics fields and can pass it on either as a Parcelable
 * or through Java serialization. writeToParcel and the Parcel constructor handle the same fields
 * in one fixed order, starting with title, so they must change together; a field added or moved in
 * only one of them shifts every later read. Enums go into the parcel as their ordinal, with -1 for
 * null, and booleans as a single byte.
 */
package com.tencent.belnonor.apps.news.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
* 资讯条目的实体对象
* */

public class NewsBaseInfoItem implements Parcelable, Serializable {

    public String url;

    /**
     * 资讯来源
     */
    public String source;

    /**
     * 资讯标题
     */
    public String title;

    /**
     * 是否已经读过
     */
    public boolean isRead = false;

    /**
     * 资讯发布时间
     */
    public String publishTime;

    /**
     * 资讯摘要
     */
    public String summary;

    /**
     * 作者
     */
    public String author = null;

    /**
     * 评论数
     */
    public int commentCount = 0;

    /**
     * 是否为置顶
     */
    public boolean isTop = false;

    /**
     * 显示风格
     */
    public int displayStyle = 1;

    /**
     * 种类
     */
    public String category;

    /**
     * 图片列表
     */
    public ArrayList<String> imageList;

    /**
     * 浏览次数
     */
    public int viewCount;

    /**
     * 点赞次数
     */
    public int likeCount;

    /**
     * 标签
     */
    public String tag;

    /**
     * 位置坐标
     */
    public int position;

    public boolean isHot = false;

    public int priority = 0;

    /**
     * The default is NEWS, but after unparcelling it is null whenever null was written.
     */
    public NewsContentType contentType = NewsContentType.NEWS;

    public int duration;
    public String extra;
    public String extraUrl;

    /**
     * Both lists start empty, but after unparcelling they are null if null was written, because
     * writeStringList(null) reads back as null.
     */
    public List<String> tagList = new ArrayList<>();
    public List<String> relatedList = new ArrayList<>();

    public boolean isAd;


    public NewsBaseInfoItem() {
    }


    /**
     * Reads must keep exactly the order writeToParcel writes in, beginning with title and then
     * url.
     */
    protected NewsBaseInfoItem(Parcel in) {
        title = in.readString();
        url = in.readString();
        source = in.readString();
        // Any byte other than 0 counts as true; writeToParcel writes only 0 or 1.
        isRead = in.readByte() != 0;
        publishTime = in.readString();
        summary = in.readString();
        author = in.readString();
        commentCount = in.readInt();
        isTop = in.readByte() != 0;
        displayStyle = in.readInt();
        category = in.readString();
        imageList = in.createStringArrayList();
        viewCount = in.readInt();
        likeCount = in.readInt();
        tag = in.readString();
        position = in.readInt();
        isHot = in.readByte() != 0;
        priority = in.readInt();

        int tmpContentType = in.readInt();
        // The stored ordinal indexes values(): 2 gives QUESTION. Reordering the enum changes what
        // older parcels decode to, and an ordinal outside 0 to 2 throws.
        contentType = tmpContentType == -1 ? null : NewsContentType.values()[tmpContentType];
        duration = in.readInt();
        extra = in.readString();
        extraUrl = in.readString();
        tagList = in.createStringArrayList();
        relatedList = in.createStringArrayList();
        isAd = in.readByte() != 0;
        // isSelected and icon are declared at the end of the class, yet they take part in the
        // parcel as its last two fields.
        isSelected = in.readByte() != 0;
        icon = in.readString();
    }

    /**
     * The Parcelable machinery uses this static CREATOR to rebuild instances through the Parcel
     * constructor.
     */
    public static final Creator<NewsBaseInfoItem> CREATOR = new Creator<NewsBaseInfoItem>() {
        @Override
        public NewsBaseInfoItem createFromParcel(Parcel in) {
            return new NewsBaseInfoItem(in);
        }

        @Override
        public NewsBaseInfoItem[] newArray(int size) {
            return new NewsBaseInfoItem[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(url);
        dest.writeString(source);
        dest.writeByte((byte) (isRead ? 1 : 0));
        dest.writeString(publishTime);
        dest.writeString(summary);
        dest.writeString(author);
        dest.writeInt(commentCount);
        dest.writeByte((byte) (isTop ? 1 : 0));
        dest.writeInt(displayStyle);
        dest.writeString(category);
        dest.writeStringList(imageList);
        dest.writeInt(viewCount);
        dest.writeInt(likeCount);
        dest.writeString(tag);
        dest.writeInt(position);
        dest.writeByte((byte) (isHot ? 1 : 0));
        dest.writeInt(priority);
        // Writes -1 for a null contentType so that the reader can restore null.
        dest.writeInt(contentType == null ? -1 : contentType.ordinal());
        dest.writeInt(duration);
        dest.writeString(extra);
        dest.writeString(extraUrl);
        dest.writeStringList(tagList);
        dest.writeStringList(relatedList);
        dest.writeByte((byte) (isAd ? 1 : 0));
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeString(icon);
    }

    public boolean isSelected;
    public String icon;
}
