/*
 * Adds nothing of its own; all behaviour comes from HW_Base_SMSDaoV2.
 */
package com.tencent.belnonor.sdk.adaptive.dao.sms;

import android.content.Context;

/**
 * 华为T9200短信处理类
 *
 *
 */
public class HW_T9200_SMSDaoV2 extends HW_Base_SMSDaoV2 {

	public HW_T9200_SMSDaoV2(Context mContext) {
		super(mContext);
	}

}
