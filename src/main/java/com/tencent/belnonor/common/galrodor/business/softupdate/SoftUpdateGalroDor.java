/*
 * Holds one soft update push as plain public fields and carries it across Android Parcels. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, each after
 * the base class's own part. CREATOR is the hook Android uses to rebuild instances and arrays from
 * a Parcel.
 */
package com.tencent.belnonor.common.galrodor.business.softupdate;

import DorveRio.TimeCtrl;
import DorveRio.TipsInfo;

import BELNONOR.Patch;
import BELNONOR.ProductVer;
import BELNONOR.SilentDownload;

import android.os.Parcel;
import android.os.Parcelable;

import com.tencent.belnonor.service.background.protocol.PushNotifyBase;

/**
 * 软件升级模块
 */
public class SoftUpdateGalroDor extends PushNotifyBase {
	/**
	 * String fields start empty and nested objects start null; SoftUpdateHelper.saveToCache fills
	 * those null objects before caching.
	 */
	public String softUpdateId = "";

	public int updateType = 0;
	
	public ProductVer newVersion = null;
	public int newBuildNo = 0;
	public int uiStyle = 0;
	public String title = "";
	public String summary = "";
	
	public Patch patch = null;
	public String extraInfo = "";
	public boolean silentDownloadEnabled = true;
	public SilentDownload silentDownloadInfo = null;
	public TipsInfo tipsInfo = null;
	public TimeCtrl timeCtrl = null;
	public int askType;
	public long timeStamp;

	public static final Parcelable.Creator<SoftUpdateGalroDor> CREATOR = new Parcelable.Creator<SoftUpdateGalroDor>() {
		@Override
		public SoftUpdateGalroDor createFromParcel(Parcel parcel) {
			return new SoftUpdateGalroDor(parcel);
		}

		@Override
		public SoftUpdateGalroDor[] newArray(int size) {
			return new SoftUpdateGalroDor[size];
		}
	};

	/**
	 * The order must stay in step with writeToParcel; adding or moving a field in one without the
	 * other shifts every later read.
	 */
	protected SoftUpdateGalroDor(Parcel in) {
		super(in);
		softUpdateId = in.readString();
		updateType = in.readInt();
		newVersion = in.readParcelable(ProductVer.class.getClassLoader());
		newBuildNo = in.readInt();
		uiStyle = in.readInt();
		title = in.readString();
		summary = in.readString();
		patch = in.readParcelable(Patch.class.getClassLoader());
		extraInfo = in.readString();
		// The boolean travels as one byte, and any nonzero byte reads back as true.
		silentDownloadEnabled = in.readByte() != 0;
		silentDownloadInfo = in.readParcelable(SilentDownload.class.getClassLoader());
		tipsInfo = in.readParcelable(TipsInfo.class.getClassLoader());
		timeCtrl = in.readParcelable(TimeCtrl.class.getClassLoader());
		askType = in.readInt();
		timeStamp = in.readLong();
	}

	public SoftUpdateGalroDor() {
		
	}

	/**
	 * Base fields are written first because the Parcel constructor calls super(in) before reading
	 * its own fields.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(softUpdateId);
		dest.writeInt(updateType);
		dest.writeParcelable(newVersion, 0);
		dest.writeInt(newBuildNo);
		dest.writeInt(uiStyle);
		dest.writeString(title);
		dest.writeString(summary);
		dest.writeParcelable(patch, 0);
		dest.writeString(extraInfo);
		dest.writeByte((byte) (silentDownloadEnabled?1:0));
		dest.writeParcelable(silentDownloadInfo, 0);
		dest.writeParcelable(tipsInfo, 0);
		dest.writeParcelable(timeCtrl, 0);
		dest.writeInt(askType);
		dest.writeLong(timeStamp);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
}
