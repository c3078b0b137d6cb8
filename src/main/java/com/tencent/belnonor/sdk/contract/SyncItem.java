package com.tencent.belnonor.sdk.contract;

import com.tencent.qqpim.sdk.model.VcardProperty;

import java.util.List;

/**
 * Properties are read like a cursor: reset, then getProperty and moveNext until isAtEnd, as the
 * vCard composers do. DataPrepareAccelerator caches items under getKey and skips items whose key
 * is null or empty.
 */
public abstract interface SyncItem {

	public static enum ItemType {
		VCARD, VMESSAGE, VCALLLOG, VWBLIST;
	}

	/**
	 * These constants select which parts of an item estimateSize counts.
	 */
	public static enum FilterType {

		// ALL
		FILTER_ALL,

		// 联系人
		/** 存在PhotoMd5，无分组 */
		FILTER_CONTACT_ALL_WITH_PHOTO_MD5_WITHOUT_GROUP,
		FILTER_CONTACT_ALL_WITH_PHOTO_MD5, // 存在PhotoMd5
		FILTER_CONTACT_ALL_ITEMS, // 不过滤
		FILTER_CONTACT_NO_PHOTO_NO_PHOTOMD5_NO_GROUP, // 过滤到没有Photo和PhotoMd5以及分组
		FILTER_CONTACT_NO_PHOTO, // 过滤到没有Photo的Vcard
		FILTER_CONTACT_NO_GROUP, // 滤掉联系人的Group标签
		FILTER_CONTACT_ONLY_PHOTO, // 只有PHOTO
		FILTER_CONTACT_ONLY_GROUP_ID, // 只有分组ID
		FILTER_CONTACT_ONLY_DISPLAY_NAME, // 只有标准名
		FILTER_CONTACT_NAME_AND_PHONE_AND_EMAIL, // 标准名、电话以及邮箱

		// 短信
		FILTER_SMS_ALL, FILTER_SMS_PHONENUM,

		// 通话记录
		FILTER_CALLlOG_ALL, FILTER_CALLlOG_DATE, FILTER_CALLLOG_PHONENUM;
	}

	ItemType getType();

	// 获取Key
	String getKey();

	List<Integer> getIds();

	long estimateSize(FilterType type);

	// 设置Key
	void setKey(String key);

	int getFlags();

	boolean isHidden();

	/**
	 * set property
	 * 
	 * @param property
	 */
	void setProperty(VcardProperty property);

	/**
	 * get current property
	 */
	VcardProperty getProperty();

	/**
	 * get current item position
	 */
	int getCount();

	/**
	 * move to the next property
	 */
	boolean moveNext();

	/**
	 * reset to beginning
	 */
	boolean reset();

	/**
	 * check if item has ended
	 */
	boolean isAtEnd();

	boolean isDirty();

}
