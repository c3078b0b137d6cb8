/*
 * Holds the display data for one recommendation entry: an icon address, a styled name, a
 * description, button text, a jump action and a card type. The fields are public and set directly,
 * and cardType starts as the normal card value.
 */
package com.tencent.belnonor.apps.doctor.logic.recommend.data;

import android.text.SpannableString;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.jump.DataAction;

/**
 * 每个Entry的数据封装对应的Model.
 *
 */

public class DoctorRecommendData {

	/**
	 * 入口图标地址.
	 */
	public String entryIcon;

	/**
	 * 入口名称.
	 */
	public SpannableString entryName;

	/**
	 * 入口简介文字.
	 */
	public String entryDesc;

	/**
	 * 按钮文字.
	 */
	public String btnTxt;

	/**
	 * 跳转配置.
	 */
	public DataAction jumpConfig;

	/**
	 * 卡片类型.
	 */
	public int cardType = CARD_TYPE.CARD_TYPE_NORMAL;

	/**
	 * Marks the allowed cardType ints at source level only, so nothing checks an assigned value at
	 * runtime.
	 */
	@Retention(RetentionPolicy.SOURCE)
	@Target({ ElementType.PARAMETER, ElementType.FIELD })
	public @interface CARD_TYPE {
		// 普通类型的卡片
		int CARD_TYPE_NORMAL = 0;
		// 大按钮类型的卡片
		int CARD_TYPE_BIG_BUTTON = 1;
	}

	@Override
	public String toString() {
		// Prints jumpConfig and cardType under the labels mJumpConfig and mCardType.
		return "DoctorRecommendData{" + "entryIcon='" + entryIcon + '\'' + ", entryName=" + entryName + ", entryDesc='" + entryDesc + '\'' + ", btnTxt='" + btnTxt + '\''
				+ ", mJumpConfig=" + jumpConfig + ", mCardType=" + cardType + '}';
	}
}
