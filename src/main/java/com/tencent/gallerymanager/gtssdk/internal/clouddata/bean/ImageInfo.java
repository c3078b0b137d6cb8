/*
 * Describes a local image. It extends AbsImageInfo with capture time, size, rotation, hash,
 * privacy and flag fields, and answers every path request with the base path. It builds a Glide
 * cache key from path, size and modification time. Its Parcel form is the parent's fields followed
 * by its own fields in a fixed order.
 */
package com.tencent.gallerymanager.gtssdk.internal.clouddata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.bumptech.glide.load.Key;

import com.bumptech.glide.signature.ObjectKey;

public class ImageInfo extends AbsImageInfo {
	/**
	 * 图片拍摄时间
	 */
	public long takenTime;

	/**
	 * 照片本地路径
	 */
	public String filePath;
	/**
	 * 宽度
	 */
	public int width;
	/**
	 * 高度
	 */
	public int height;
	/**
	 * 旋转角度
	 */
	public int rotation = -1;

	/**
	 * 文件 hash
	 */
	public String fileHash;

	/**
	 * 是否私密照片
	 */
	public boolean isPrivate;

	/**
	 * 缩略图路径
	 */
	public String thumbnailPath;

	/**
	 * 标记位
	 */
	public short flags;

	public ImageInfo() {
		super(0);
	}

	protected ImageInfo(Parcel in) {
		super(in);
		takenTime = in.readLong();
		filePath = in.readString();
		width = in.readInt();
		height = in.readInt();
		rotation = in.readInt();
		fileHash = in.readString();
		isPrivate = in.readInt() == 1;
		thumbnailPath = in.readString();
        // flags travels as an int and is narrowed back to short here.
        flags = (short) in.readInt();
	}

	public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
		@Override
		public ImageInfo createFromParcel(Parcel in) {
			// The leading int is read and discarded. The object is then forced to cloud type 0,
			// whatever value was written.
			int cloudType = in.readInt();
			ImageInfo info = null;
			info = new ImageInfo(in);
            info.setCloudType(0);
			return info;
		}

		@Override
		public ImageInfo[] newArray(int size) {
			return new ImageInfo[size];
		}
	};

	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		return super.equals(o);
	}

	@Override
	public String getThumbPath() {
		return path;
	}

	@Override
	public String getBigThumbPath() {
		return path;
	}

	@Override
	public String getOriginPath() {
		return path;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeLong(takenTime);
		dest.writeString(filePath);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(rotation);
		dest.writeString(fileHash);
		dest.writeInt(isPrivate ? 1 : 0);
		dest.writeString(thumbnailPath);
		dest.writeInt(this.flags);
	}

	@Override
	public Key getCacheKey() {
		// The parts are joined without separators, e.g. path "/a.jpg", size 10 and modifyTime 5
		// give "/a.jpg105". A null path throws NullPointerException from the StringBuilder
		// constructor.
		StringBuilder builder = new StringBuilder(path)
				.append(size)
				.append(modifyTime);
		return new ObjectKey(builder.toString());
	}
}
