/*
 * Value object describing a downloadable app and its shortcut; lists of it cross processes in
 * IService.addShortcuts. writeToParcel writes every field in a fixed order, and the CREATOR's
 * readFromParcel reads them back through the setters in exactly that order. The parcel carries no
 * field names or tags, so the order alone decides which value lands in which field. Getters and
 * setters only store and return values and do no checking.
 */
package com.tencent.securedownload.sdk.aidl;

import android.os.Parcel;
import android.os.Parcelable;

public class ShortcutInfoParcelable implements Parcelable {

	/**
	 * Declaration order is not the wire order. category and versionCode are declared third and
	 * fourth but are written after sizeLimit.
	 */
	private String appId;
	private String appName;
	private String category;
	private int versionCode;
	private String iconUrl;
	private String packageName;
	private String versionName;
	private String downloadUrl;
	private String filePath;
	private String md5;
	private String signature;
	/**
	 * enabled, flagA, flagB, flagC, optionFlag, displayFlag and hasFolder are single bytes on the
	 * wire, so only values from -128 to 127 survive the trip.
	 */
	private byte enabled;
	private String label;
	private String shortcutUrl;
	private byte flagA;
	private byte flagB;
	private byte flagC;
	/**
	 * timestamp and fileSize are written as longs and take eight bytes each in the parcel.
	 */
	private long timestamp;
	private String extra;
	private int sizeLimit;
	private int width;
	private int height;
	private String caption;
	private String description;
	private long fileSize;
	private String fileMd5;
	private int ruleId;
	private String fileName;
	private byte optionFlag;
	private byte displayFlag;
	private String detail;
	private String tipsPicUrl;
	private byte hasFolder;
	private String folderIconUrl;
	private String folderName;
	private int extCode;
	private String extText;
	private String extValue;
	
	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public String getFileMd5() {
		return fileMd5;
	}

	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}

	public int getRuleId() {
		return ruleId;
	}

	public void setRuleId(int ruleId) {
		this.ruleId = ruleId;
	}

	/**
	 * fileName, optionFlag, displayFlag, detail, extCode, extText and extValue have setters only.
	 * Their values are still written and read along with the rest.
	 */
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setOptionFlag(byte optionFlag) {
		this.optionFlag = optionFlag;
	}

	public void setDisplayFlag(byte displayFlag) {
		this.displayFlag = displayFlag;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getTipsPicUrl() {
		return tipsPicUrl;
	}

	public void setTipsPicUrl(String tipsPicUrl) {
		this.tipsPicUrl = tipsPicUrl;
	}

	/**
	 * Returns the raw byte; no mapping to a boolean is made here.
	 */
	public byte getHasFolder() {
		return hasFolder;
	}

	public void setHasFolder(byte hasFolder) {
		this.hasFolder = hasFolder;
	}

	public String getFolderIconUrl() {
		return folderIconUrl;
	}

	public void setFolderIconUrl(String folderIconUrl) {
		this.folderIconUrl = folderIconUrl;
	}

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public void setExtCode(int extCode) {
		this.extCode = extCode;
	}

	public void setExtText(String extText) {
		this.extText = extText;
	}

	public void setExtValue(String extValue) {
		this.extValue = extValue;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field holds a file descriptor.
		return 0;
	}
	
	/**
	 * Parcel readers such as createTypedArrayList use this creator to build single instances and
	 * arrays of this type.
	 */
	public static final Parcelable.Creator<ShortcutInfoParcelable> CREATOR = new Parcelable.Creator<ShortcutInfoParcelable>() {  

        public ShortcutInfoParcelable createFromParcel(Parcel in) {  
            // Builds a fresh instance for each item; the parcel position must sit at the start of
            // an item.
            return readFromParcel(in);  
        }  
  
        public ShortcutInfoParcelable[] newArray(int size) {  
            // Returns an array of the given length with every slot null.
            return newArrayOf(size);  
        }

		private ShortcutInfoParcelable readFromParcel(Parcel in) {
			// Reads start with appId and follow writeToParcel one call at a time. For example, the
			// byte for enabled comes right after the nine strings from appId to signature. Reading
			// a string in its place would misalign every later field.
			ShortcutInfoParcelable result = new ShortcutInfoParcelable();
			result.setAppId(in.readString());
			result.setAppName(in.readString());
			result.setIconUrl(in.readString());
			result.setPackageName(in.readString());
			result.setVersionName(in.readString());
			result.setDownloadUrl(in.readString());
			result.setFilePath(in.readString());
			result.setMd5(in.readString());
			result.setSignature(in.readString());
			result.setEnabled(in.readByte());
			result.setLabel(in.readString());
			result.setShortcutUrl(in.readString());
			result.setFlagA(in.readByte());
			result.setFlagB(in.readByte());
			result.setFlagC(in.readByte());
			// This read pairs with writeLong(timestamp). A mismatched type such as readInt would
			// consume a different number of bytes and shift everything after it.
			result.setTimestamp(in.readLong());
			result.setExtra(in.readString());
			result.setSizeLimit(in.readInt());
			// category and versionCode are read here, after sizeLimit, matching where they are
			// written rather than where they are declared.
			result.setCategory(in.readString());
			result.setVersionCode(in.readInt());
			// Width, height, caption and description, then the download and shortcut fields, come
			// last. A new field must be added at the same position in both methods.
			result.setWidth(in.readInt());
			result.setHeight(in.readInt());
			result.setCaption(in.readString());
			result.setDescription(in.readString());
			result.setFileSize(in.readLong());
			result.setFileMd5(in.readString());
			result.setRuleId(in.readInt());
			result.setFileName(in.readString());
			result.setOptionFlag(in.readByte());
			result.setDisplayFlag(in.readByte());
			result.setDetail(in.readString());
			result.setTipsPicUrl(in.readString());
			result.setHasFolder(in.readByte());
			result.setFolderIconUrl(in.readString());
			result.setFolderName(in.readString());
			result.setExtCode(in.readInt());
			result.setExtText(in.readString());
			result.setExtValue(in.readString());
			// A string written as null by writeString comes back as null here.
			return result;
		}

		private ShortcutInfoParcelable[] newArrayOf(int size) {
			return new ShortcutInfoParcelable[size];
		}  
	};
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getVersionName() {
		return versionName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
	public String getDownloadUrl() {
		return downloadUrl;
	}
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getMd5() {
		return md5;
	}
	public void setMd5(String md5) {
		this.md5 = md5;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public byte getEnabled() {
		return enabled;
	}
	public void setEnabled(byte enabled) {
		this.enabled = enabled;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getShortcutUrl() {
		return shortcutUrl;
	}
	public void setShortcutUrl(String shortcutUrl) {
		this.shortcutUrl = shortcutUrl;
	}
	public byte getFlagC() {
		return flagC;
	}
	public byte getFlagA() {
		return flagA;
	}

	public void setFlagA(byte flagA) {
		this.flagA = flagA;
	}

	public byte getFlagB() {
		return flagB;
	}

	public void setFlagB(byte flagB) {
		this.flagB = flagB;
	}

	public void setFlagC(byte flagC) {
		this.flagC = flagC;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getSizeLimit() {
		return sizeLimit;
	}

	public void setSizeLimit(int sizeLimit) {
		this.sizeLimit = sizeLimit;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// Strings may be null. writeString records the null and readString returns it, so optional
		// text needs no placeholder.
		out.writeString(appId);
		out.writeString(appName);
		out.writeString(iconUrl);
		out.writeString(packageName);
		out.writeString(versionName);
		out.writeString(downloadUrl);
		out.writeString(filePath);
		out.writeString(md5);
		out.writeString(signature);
		out.writeByte(enabled);
		out.writeString(label);
		out.writeString(shortcutUrl);
		out.writeByte(flagA);
		out.writeByte(flagB);
		out.writeByte(flagC);
		out.writeLong(timestamp);
		out.writeString(extra);
		out.writeInt(sizeLimit);
		// These two are written after sizeLimit, not in declaration order, and readFromParcel
		// reads them at this same position.
		out.writeString(category);
		out.writeInt(versionCode);
		out.writeInt(width);
		out.writeInt(height);
		out.writeString(caption);
		out.writeString(description);
		out.writeLong(fileSize);
		out.writeString(fileMd5);
		out.writeInt(ruleId);
		out.writeString(fileName);
		out.writeByte(optionFlag);
		out.writeByte(displayFlag);
		out.writeString(detail);
		out.writeString(tipsPicUrl);
		out.writeByte(hasFolder);
		out.writeString(folderIconUrl);
		out.writeString(folderName);
		out.writeInt(extCode);
		out.writeString(extText);
		// extValue is the last value written. Each item ends here, and in a typed list the next
		// item starts right after it.
		out.writeString(extValue);
	}


}
