/*
 * Holds one news tab's id, title, target URL, selection flag, type, display order, position id,
 * extra data and two icon URLs, and carries them through a Parcel. The Parcel constructor reads
 * fields in exactly the order writeToParcel writes them, so both must change together or values
 * shift into the wrong fields.
 */
package com.tencent.belnonor.apps.news.ui.components;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 新闻tab信息
 */
public class PortalNewsTabInfo implements Parcelable{
	/**tab id*/
	public int tagId = 0;
	/**tab标题*/
	public String tagText = null;
	/**tab正文内容的targetUrl*/
	public String targetUrl = null;
	/**当前tab是否被选中*/
	public boolean selected = false;
	/**tab类型*/
	public int tabType = 1;
	/**tab显示优先级*/
	public int displayIndex = 1;
	/**推荐位id*/
	public int positionId = -1;
	/**附带额外信息字段*/
	public String extraData = null;
	/**普通状态tab图标*/
	public String normalIconUrl = "";
	/**选中状态tab图标*/
	public String selectIconUrl = "";

	public PortalNewsTabInfo() {}

	public PortalNewsTabInfo(final Parcel pc) {
		// A null parcel leaves every field at its declared default.
		if(null != pc) {
			this.tagId = pc.readInt();
			this.tagText = pc.readString();
			this.targetUrl = pc.readString();
			// The selection flag travels as an int, 1 for selected and 0 otherwise.
			this.selected = pc.readInt() == 1 ? true : false;
			this.tabType = pc.readInt();
			this.displayIndex = pc.readInt();
			this.positionId = pc.readInt();
			this.extraData = pc.readString();
			this.normalIconUrl = pc.readString();
			this.selectIconUrl = pc.readString();
		}
	}


	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.tagId);
		// Null or empty strings are written as empty strings, so they read back as empty rather
		// than null; extraData alone is written as is.
		dest.writeString(TextUtils.isEmpty(this.tagText) ? "" : tagText);
		dest.writeString(TextUtils.isEmpty(this.targetUrl) ? "" : targetUrl);
		dest.writeInt(this.selected ? 1 : 0);
		dest.writeInt(this.tabType);
		dest.writeInt(this.displayIndex);
		dest.writeInt(this.positionId);
		dest.writeString(extraData);
		dest.writeString(TextUtils.isEmpty(this.normalIconUrl) ? "" : normalIconUrl);
		dest.writeString(TextUtils.isEmpty(this.selectIconUrl) ? "" : selectIconUrl);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Parcelable requires this static CREATOR field; both methods delegate to the helper methods
	 * below.
	 */
	public static final Parcelable.Creator<PortalNewsTabInfo> CREATOR = new Parcelable.Creator() {

		public PortalNewsTabInfo createFromParcel(Parcel in) {
			return createTabInfo(in);
		}

		public PortalNewsTabInfo[] newArray(int size) {
			return newTabInfoArray(size);
		}

		public PortalNewsTabInfo createTabInfo(Parcel in) {
			return new PortalNewsTabInfo(in);
		}

		public PortalNewsTabInfo[] newTabInfoArray(int size) {
			return new PortalNewsTabInfo[size];
		}

	};

	@Override
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("[")
		.append("mTagId = " + tagId)
		.append(", mTagText = " + tagText)
		.append(", mTargetUrl = " + targetUrl)
		.append(", isSelected = " + selected)
		.append(", mTabType = " + tabType)
		.append(", mDisplayIndex = " + displayIndex)
		.append(", mPositionId = " + positionId)
		.append(", normalIconUrl = " + normalIconUrl)
		.append(", selectIconUrl = " + selectIconUrl)
		.append("]");
		return strBuf.toString();
	}

	/**
	 * 如果tagid为0，则返回1，否则返回tagid
	 */
	public int getNonZeroTagId(){
		return tagId == 0 ? 1 : tagId;
	}


	/**
	 * 获取tagid，isUseTagId为true时直接返回tagid，否则返回不为0的tagid
	 * @param isUseTagId 是否直接使用tagid
     */
	public int getResolvedTagId(boolean isUseTagId){
		return isUseTagId ? this.tagId : getNonZeroTagId();
	}

	public void setTagId(int tagId){
		this.tagId = tagId;
	}
}
