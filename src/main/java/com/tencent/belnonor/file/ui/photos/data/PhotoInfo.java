/*
 * Holds one image or video entry, with its name, path, size, modification time, duration, type
 * code and thumbnail path, plus two selection flags. It can be passed between Android components
 * as a Parcelable. A mediaType of 11 marks a video and is what isVideo checks; the factory sets 10
 * for images. The Parcel constructor and writeToParcel must read and write the same fields in the
 * same order, or an unparcelled object gets shifted values.
 */
package com.tencent.belnonor.file.ui.photos.data;

import android.os.Parcel;
import android.os.Parcelable;

public class PhotoInfo implements Parcelable {


    /**
     * 文件名（带后缀）
     */
    private String displayName;
    /**
     * 文件的本地地址
     */
    private String localPath;

    /**
     * 文件大小
     */
    private long size;
    /**
     * 文件最后修改日期
     */
    private long modifyTime;

    /**
     * 时长(视频)
     */
    private long duration;


    /**
     * 数据类型 10表示图片，11表示视频
     */
    private int mediaType;

    /**
     * 当前数据缩略图的地址 (视频)
     */
    private String thumbPath;

    /**
     * 是否被选中
     */
    private boolean checked = false;


    /**
     * Boxed, so it can hold null; writeValue and readValue carry that null through a parcel, which
     * a plain byte could not.
     */
    private Boolean selected = false;

    public PhotoInfo() {
    }


    /**
     * There is no getter; size leaves the object only through writeToParcel and toString.
     */
    public void setSize(long fileSize) {
        this.size = fileSize;
    }


    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Called by CREATOR. The field order matches writeToParcel exactly, including the byte used
     * for checked and the boxed value used for selected.
     */
    protected PhotoInfo(Parcel in) {
        displayName = in.readString();
        localPath = in.readString();
        size = in.readLong();
        modifyTime = in.readLong();
        duration = in.readLong();
        mediaType = in.readInt();
        thumbPath = in.readString();
        checked = in.readByte() != 0;
        selected = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    /**
     * Any mediaType other than 11 counts as not a video, including the default 0 of a bare new
     * PhotoInfo().
     */
    public boolean isVideo() {
        return mediaType == 11;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }


    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    /**
     * Required by Parcelable: Android calls createFromParcel to rebuild objects that writeToParcel
     * wrote.
     */
    public static final Parcelable.Creator<PhotoInfo> CREATOR = new Parcelable.Creator<PhotoInfo>() {
        @Override
        public PhotoInfo createFromParcel(Parcel in) {
            return new PhotoInfo(in);
        }

        @Override
        public PhotoInfo[] newArray(int size) {
            return new PhotoInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(displayName);
        dest.writeString(localPath);
        dest.writeLong(size);
        dest.writeLong(modifyTime);
        dest.writeLong(duration);
        dest.writeInt(mediaType);
        dest.writeString(thumbPath);
        // checked is written as 1 or 0, and the Parcel constructor reads any non-zero byte back as
        // true.
        dest.writeByte((byte) (checked ? 1 : 0));
        dest.writeValue(selected);
    }


    @Override
    public String toString() {
        return "PhotoInfo{" +
                "displayName='" + displayName + '\'' +
                ", localPath='" + localPath + '\'' +
                ", size=" + size +
                ", modifyTime=" + modifyTime +
                ", duration=" + duration +
                ", mediaType=" + mediaType +
                ", thumbPath='" + thumbPath + '\'' +
                ", isChecked=" + checked +
                ", selected=" + selected +
                '}';
    }
}
