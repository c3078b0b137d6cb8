/*
 * Chooses which domain configuration to use for an image request and gives each combination of
 * request values a short string key. Keys have the form cloudType/originLevel/bigThumb and are
 * memoized in a static map shared by all instances. parseConfig turns such a key back into the
 * three values and runs the same selection rule that getConfig uses. The three configs and
 * extraData travel through Parcel in a fixed order.
 */
package com.tencent.gallerymanager.gtssdk.internal.clouddata.bean;

import android.os.Parcel;
import android.os.Parcelable;

import config.DmConfigItem;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 域名配置对象
 */
public class CosDMConfig implements Parcelable, Serializable {
	public static final Creator<CosDMConfig> CREATOR = new Creator<CosDMConfig>() {
		@Override
		public CosDMConfig createFromParcel(Parcel in) {
			return new CosDMConfig(in);
		}

		@Override
		public CosDMConfig[] newArray(int size) {
			return new CosDMConfig[size];
		}
	};

	/**
	 * 主域名配置
	 */
	private DmConfigItem primaryConfig = null;
	/**
	 * 备用域名配置
	 */
	private DmConfigItem secondaryConfig = null;
	/**
	 * 默认域名配置
	 */
	private DmConfigItem defaultConfig = null;
	/**
	 * 扩展字段，用于存储额外数据
	 */
	private byte[] extraData = null;

	/**
	 * Keyed by encodeKey's int. A race between containsKey and put only rebuilds an equal string,
	 * so the check-then-put needs no lock.
	 */
	private static ConcurrentHashMap<Integer, String> infoCache = new ConcurrentHashMap<>();

	public CosDMConfig() {
	}

	protected CosDMConfig(Parcel in) {
		primaryConfig = (DmConfigItem) in.readSerializable();
		secondaryConfig = (DmConfigItem) in.readSerializable();
		defaultConfig = (DmConfigItem) in.readSerializable();
		extraData = in.createByteArray();
	}

	/**
	 * 根据info对象构建key
	 * @param info 信息对象
	 * @return 缓存key
	 */
	public static String buildInfoKey(AbsImageInfo info){
		return buildCacheKey(info.cloudType,info.originLevel,info.bigThumb);
	}


	/**
	 * Example: (1, 2, true) encodes to 121 and yields "1/2/1". The string is cached under 121, so
	 * later calls with the same values reuse it.
	 */
	public static String buildCacheKey(int cloudType, int originLevel, boolean bigThumb) {
		int cacheKey = encodeKey(cloudType, originLevel, bigThumb);
		if (infoCache.containsKey(cacheKey)) {
			return infoCache.get(cacheKey);
		}	else {
			StringBuilder builder = new StringBuilder();
			builder.append(cloudType)
					.append("/")
					.append(originLevel)
					.append("/")
					.append(bigThumb ? 1 : 0);
			infoCache.put(cacheKey, builder.toString());
			return builder.toString();
		}
	}

	/**
	 * 判断key中的originLevel是否非0
	 * @param cacheKey 缓存key
	 * @return true：originLevel非0
	 */
	public static boolean isFlagSet(String cacheKey) {
		if (cacheKey != null) {
			String[] num = cacheKey.split("/");
			try {
				// Index 1 is originLevel. A key with fewer than two parts or a non-numeric part
				// throws, is caught and gives false, e.g. "0/3/0" gives true and "0" gives false.
				return Integer.valueOf(num[1]) != 0;
			}	catch (Exception e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	public DmConfigItem parseConfig(String cacheKey){
		if (cacheKey != null) {
			String[] num = cacheKey.split("/");
			try {
				int cloudType = Integer.valueOf(num[0]);
				int originLevel = Integer.valueOf(num[1]);
				boolean bigThumb = Integer.valueOf(num[2]) == 1;
				return selectConfig(cloudType,originLevel,bigThumb);
			}	catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A null or malformed key falls back to defaultConfig.
		return defaultConfig;
	}


	/**
	 * 获得域名配置
	 */
	public DmConfigItem getConfig(int cloudType, boolean originLevel, boolean isBigPic) {
		return selectConfig(cloudType,originLevel ? 1 : 0,isBigPic);
	}


	/**
	 * cloudType 0 uses primaryConfig only for big pictures or an originLevel above 0, so (0, 0,
	 * false) gets defaultConfig. cloudType 1 always gets secondaryConfig, whatever the other two
	 * values are. Any other type gets defaultConfig. The chosen config may still be null if its
	 * setter was never called.
	 */
	private DmConfigItem selectConfig(int cloudType, int originLevel, boolean isBigPic) {
		if (cloudType == 0) {
			if (isBigPic || originLevel > 0) {
				return primaryConfig;
			}
		} else if (1 == cloudType) {
			return secondaryConfig;
		}
		return defaultConfig;
	}

	private static int encodeKey(int cloudType, int originLevel, boolean bigThumb) {
		// Distinct inputs give distinct ints only while cloudType is non-negative and originLevel
		// stays within 0 to 9.
		return cloudType * 100 + originLevel * 10 + (bigThumb ? 1 : 0);
	}

	public void setPrimaryConfig(DmConfigItem primaryConfig) {
		this.primaryConfig = primaryConfig;
	}

	public void setSecondaryConfig(DmConfigItem secondaryConfig) {
		this.secondaryConfig = secondaryConfig;
	}

	public void setDefaultConfig(DmConfigItem defaultConfig) {
		this.defaultConfig = defaultConfig;
	}

	public byte[] getExtraData() {
		return extraData;
	}

	public void setExtraData(byte[] extraData) {
		this.extraData = extraData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in the same order the Parcel constructor reads them. Reordering
		// either side breaks the other.
		dest.writeSerializable(primaryConfig);
		dest.writeSerializable(secondaryConfig);
		dest.writeSerializable(defaultConfig);
		dest.writeByteArray(extraData);
	}
}
